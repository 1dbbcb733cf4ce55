/*
 * Constant preference key names; changing a value orphans whatever was saved under the old key.
 */
package com.lorvifen.homework.entity;

/** Preference keys of texts and switches the server may change. */
public class MutableDocEntity {
	public static final String DOC_ONLINE = "doc_online", DOC_SEEK_HELP_STUD = "doc_seek_help_stud",
			DOC_SEEK_HELP_TEACH = "doc_seek_help_teach", DOC_TUTORIAL = "doc_tutorial",
			DISABLE_POP_WINDOW = "disable_pop_window";
}
