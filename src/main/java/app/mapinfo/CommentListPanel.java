/*
 * A distinct panel type for the comment list; all of its behaviour comes from EntryListPanel.
 */
package app.mapinfo;

import app.mapdetails.EntryListPanel;

public class CommentListPanel extends EntryListPanel {
}
