/*
 * An ActionIcon whose getTag and setTag keep the tag in a private field instead of View's own tag
 * storage.
 */
package photo.picker.widget;

import android.content.Context;

import app.ui.icon.ActionIcon;

public class TaggedImageView extends ActionIcon {

    private Object tag;

    public TaggedImageView(Context context) {
        super(context);
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }
}
