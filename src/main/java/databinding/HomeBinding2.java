/*
 * View binding for the account tab: a scrolling root holding the banner, the account card with
 * its text and image avatar, the plan, expiry, subscription and traffic lines, and the container
 * the menu grid rows are added to. HomeFragment looks each view up and passes them in.
 */
package databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public final class HomeBinding2 {
    public final ScrollView root;
    public final ImageView avatarImg;
    public final TextView avatarText;
    public final ImageView bannerImg;
    public final LinearLayout accountCard;
    public final TextView emailText;
    public final TextView expireText;
    public final TextView planText;
    public final LinearLayout menuGrid;
    public final TextView subscriptionText;
    public final TextView trafficText;

    public HomeBinding2(ScrollView root, ImageView avatarImg, TextView avatarText, ImageView bannerImg, LinearLayout accountCard, TextView emailText, TextView expireText, TextView planText, LinearLayout menuGrid, TextView subscriptionText, TextView trafficText) {
        this.root = root;
        this.avatarImg = avatarImg;
        this.avatarText = avatarText;
        this.bannerImg = bannerImg;
        this.accountCard = accountCard;
        this.emailText = emailText;
        this.expireText = expireText;
        this.planText = planText;
        this.menuGrid = menuGrid;
        this.subscriptionText = subscriptionText;
        this.trafficText = trafficText;
    }
}
