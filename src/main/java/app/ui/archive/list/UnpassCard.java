/*
 * Constructs an ArchiveListView and calls setUnPass(true) straight after.
 */
package app.ui.archive.list;

import android.content.Context;

public class UnpassCard extends ArchiveListView {
    public UnpassCard(Context context) {
        super(context);
        setUnPass(true);
    }
}
