/*
 * Static pass-throughs that set a tooltip or content description on a SupportMenuItem and hand
 * back the MenuItem that call returns, so calls can be chained; a null text is forwarded
 * unchanged.
 */
package app.menu;

import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.internal.view.SupportMenuItem;

public final class MenuItemHelper {

    @NonNull
    public static MenuItem setTooltip(SupportMenuItem supportMenuItem, final @Nullable CharSequence charSequence) {
        return supportMenuItem.setTooltipText(charSequence);
    }

    @NonNull
    public static MenuItem setContentDescription(SupportMenuItem supportMenuItem, final @Nullable CharSequence charSequence) {
        return supportMenuItem.setContentDescription(charSequence);
    }
}
