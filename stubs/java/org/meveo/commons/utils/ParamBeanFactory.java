package org.meveo.commons.utils;

/** Stand-in for the host platform: its settings, read from system properties. */
public class ParamBeanFactory {

	/** @return the folder that the jobs read and write their files in, system property chroot.dir */
	public String getChrootDir() {
		return System.getProperty("chroot.dir");
	}
}
