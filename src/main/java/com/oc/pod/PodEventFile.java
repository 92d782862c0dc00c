package com.oc.pod;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.meveo.model.jobs.JobExecutionResultImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A PoD Event file of the in folder: ";"-separated text whose first line names the columns.
 *
 */
public class PodEventFile {

	private static final Logger log = LoggerFactory.getLogger(PodEventFile.class);
	private static final String SEPARATOR = ";";

	private final JobExecutionResultImpl jobExecutionResult;
	private Path path;

	public PodEventFile(JobExecutionResultImpl jobExecutionResult, Path path) {
		this.jobExecutionResult = jobExecutionResult;
		this.path = path;
	}

	public Path getPath() {
		return path;
	}

	public String getFileName() {
		return path.getFileName().toString();
	}

	/**
	 * @return one map per non-blank line after the header, column to value; empty when the file can't be read, the
	 *         failure being registered on the job result
	 */
	public List<Map<String, Object>> toPodEvents() {
		List<Map<String, Object>> entries = new ArrayList<>();
		try {
			List<String> lines = Files.readAllLines(path);
			String[] columns = lines.isEmpty() ? new String[0] : lines.get(0).split(SEPARATOR, -1);
			for (String line : lines.subList(Math.min(1, lines.size()), lines.size())) {
				if (!line.isBlank()) {
					String[] fields = line.split(SEPARATOR, -1);
					Map<String, Object> entry = new LinkedHashMap<>();
					for (int i = 0; i < columns.length; i++) {
						entry.put(columns[i], i < fields.length ? fields[i] : "");
					}
					entries.add(entry);
				}
			}
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			jobExecutionResult.registerError("Fichier PoD_Event " + getFileName() + " illisible: " + e.getMessage());
		}
		return entries;
	}

	public void moveToProcessed() {
		moveTo("processed");
	}

	public void moveToRejected() {
		moveTo("rejected");
	}

	public void addReport(String message) {
		jobExecutionResult.addReport(message);
	}

	/**
	 * Writes the rejected entries, if any, into the rejected folder, named after this file with "_rejected" before its
	 * extension.
	 */
	public void saveRejectedEvents(Set<Map<String, Object>> rejectedEvents) {
		if (rejectedEvents.isEmpty()) {
			return;
		}
		Set<String> columns = new LinkedHashSet<>();
		rejectedEvents.forEach(entry -> columns.addAll(entry.keySet()));
		List<String> lines = new ArrayList<>();
		lines.add(String.join(SEPARATOR, columns));
		rejectedEvents.forEach(entry -> lines.add(columns.stream().map(column -> String.valueOf(entry.getOrDefault(column, "")))
				.collect(Collectors.joining(SEPARATOR))));
		String rejectedFileName = getFileName().replaceFirst("(\\.[^.]*)?$", "_rejected$1");
		try {
			Files.write(folder("rejected").resolve(rejectedFileName), lines);
		} catch (IOException e) {
			throw new UncheckedIOException("Can not write the rejected entries of " + getFileName(), e);
		}
	}

	/** @return the folder of that name beside the in folder that holds this file, created when missing */
	private Path folder(String name) throws IOException {
		Path inFolder = path.getParent();
		while (!inFolder.getFileName().toString().equals("in")) {
			inFolder = inFolder.getParent();
		}
		return Files.createDirectories(inFolder.resolveSibling(name));
	}

	private void moveTo(String folderName) {
		try {
			path = Files.move(path, folder(folderName).resolve(getFileName()), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException("Can not move " + getFileName() + " to " + folderName, e);
		}
	}
}
