/*
 * Reports a click on a view together with the object that the view stands for.
 */
package app.activity;

import android.view.View;

public interface ClickListener<T> {
    void onClick(View view, T target);
}
