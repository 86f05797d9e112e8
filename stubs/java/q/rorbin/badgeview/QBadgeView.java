// Stands in for q.rorbin badgeview's QBadgeView: a small replacement written from the app's callers.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A small red circle with a number, drawn over a corner of its target. bindTarget puts the target
 * in a FrameLayout (same place and layout params in its parent) and adds the badge over it.
 */
public class QBadgeView extends View implements Badge {

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mBadgeGravity = Gravity.END | Gravity.TOP;
    private boolean mExact;
    private int mBadgeNumber;
    private String mBadgeText = "";

    public QBadgeView(Context context) {
        super(context);
        mBackgroundPaint.setColor(0xFFE84E40);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        setVisibility(GONE);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        // Used by bindTarget.
        mBadgeGravity = gravity;
        return this;
    }

    @Override
    public Badge setExactMode(boolean isExact) {
        mExact = isExact;
        return this;
    }

    @Override
    public Badge bindTarget(View targetView) {
        ViewGroup parent = (ViewGroup) targetView.getParent();
        int index = parent.indexOfChild(targetView);
        ViewGroup.LayoutParams targetParams = targetView.getLayoutParams();
        parent.removeView(targetView);
        FrameLayout container = new FrameLayout(getContext());
        container.addView(targetView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, mBadgeGravity));
        parent.addView(container, index, targetParams);
        return this;
    }

    /** 0 hides the badge; out of exact mode numbers over 99 show as "99+". */
    @Override
    public Badge setBadgeNumber(int badgeNumber) {
        mBadgeNumber = badgeNumber;
        if (badgeNumber == 0) {
            setVisibility(GONE);
            return this;
        }
        mBadgeText = !mExact && badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber);
        setVisibility(VISIBLE);
        requestLayout();
        invalidate();
        return this;
    }

    @Override
    public int getBadgeNumber() {
        return mBadgeNumber;
    }

    /**
     * The animate argument is ignored in this stub, which always hides at once, whereas the
     * library's QBadgeView plays a hide animation when it is true.
     */
    @Override
    public void hide(boolean animate) {
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = dp(16);
        int width = Math.max(height, (int) mTextPaint.measureText(mBadgeText) + dp(8));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(mRect, getHeight() / 2f, getHeight() / 2f, mBackgroundPaint);
        float textWidth = mTextPaint.measureText(mBadgeText);
        float baseline = getHeight() / 2f - (mTextPaint.ascent() + mTextPaint.descent()) / 2f;
        canvas.drawText(mBadgeText, (getWidth() - textWidth) / 2f, baseline, mTextPaint);
    }
}
