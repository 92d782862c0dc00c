-- The custom table that PodEventSynchronizeJob fills: one record per PoD Event entry.
create table if not exists ct_pod_event (
	id bigserial primary key,
	cf_pevent_id bigint,
	cf_pevent_ext_id text,
	cf_pevent_event_date text,
	cf_pevent_id_affaire text,
	cf_pevent_fta text,
	cf_pevent_segment_prm text,
	cf_pevent_profil text,
	cf_pevent_code_insee text,
	cf_pevent_cat_client text,
	cf_pevent_cal_four text,
	cf_pevent_puiss_souscrite text,
	cf_pevent_car text,
	cf_pevent_id_struct_horos text,
	cf_pevent_statut_core text,
	cf_pevent_type_flux_core text,
	cf_pevent_ps_load_date timestamp,
	cf_prod_event_load_date timestamp
);
