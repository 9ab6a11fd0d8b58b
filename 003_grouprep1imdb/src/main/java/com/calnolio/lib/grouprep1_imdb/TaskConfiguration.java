/*
 * Holds the Type enum and cannot be instantiated, because its only constructor is private.
 */
package com.calnolio.lib.grouprep1_imdb;

/**
 * The task configuration of a book, as {@link DescriptionHolder}s name it.
 */
public final class TaskConfiguration
{
	private TaskConfiguration()
	{
	}

	/**
	 * The stages a book's tasks run through, as in the book's task type.
	 */
	public enum Type
	{
		COLLECT, COLLECT_AND_APPROVE, COLLECT_AND_APPROVE_AND_SEND
	}
}
