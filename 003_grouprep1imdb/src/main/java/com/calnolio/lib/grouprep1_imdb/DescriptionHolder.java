package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.lisa.doc.html.MediaDocument;

import ln.imdb.Persistent;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for persistent classes with a property containing
 * the description (multimedia).
 * 
 */
@Persistent
public interface DescriptionHolder
{
	/**
	 * Must never return null, per the annotation; implementers return a document instead.
	 */
	@NotNull
	MediaDocument getDescription();
	
	long getObjectID();
	
	TaskConfiguration.Type getTaskType();
}
