package app.content;

import android.view.View;

/**
 * Supplies the content view of a ContentDialog built without a layout id.
 */
public interface ContentProvider {
    View getView();
}
