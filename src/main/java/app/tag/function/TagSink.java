/*
 * Accepts batches of pending tags and reports whether it holds none.
 */
package app.tag.function;

import java.util.List;

public interface TagSink {
	void addTags(List<PendingTag> pendingTags);
	boolean isEmpty();
}
