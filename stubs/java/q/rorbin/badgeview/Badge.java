// Stands in for q.rorbin badgeview's Badge: a small replacement written from the app's callers.
package q.rorbin.badgeview;

import android.view.View;

/**
 * A number badge bound to a target view.
 */
public interface Badge {

    Badge setBadgeGravity(int gravity);

    Badge setExactMode(boolean isExact);

    Badge bindTarget(View targetView);

    Badge setBadgeNumber(int badgeNumber);

    int getBadgeNumber();

    void hide(boolean animate);
}
