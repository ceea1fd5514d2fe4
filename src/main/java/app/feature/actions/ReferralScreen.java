/*
 * Builds the referral page on the given activity each time invoke runs. It turns off loading,
 * clears the sections, and then adds four sections in order: a header with the rebate percentage,
 * the invite codes, the commission balance, and a download button. After those it adds a stats row
 * directly to binding.content. All the inputs are final fields set once in the constructor, and
 * invoke only reads them. Buttons send their clicks to FeatureActionHandler codes 6, 7 and 8, to
 * InviteCopyAction, and to CommissionActionTask.
 */
package app.feature.actions;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.core.FormatUtils;
import app.core.SiteConfig;
import app.databinding.PaymentBinding;

import cn.melvetec.lgxw.R;
import cn.melvetec.lgxw.ui.FeatureActivity;

import com.google.android.material.button.MaterialButton;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public final class ReferralScreen extends Lambda<Unit> implements Function0<Unit> {
    public final FeatureActivity activity;
    /**
     * The intro text reads its field a as the rebate percentage.
     */
    public final Ref.IntRef rebateRate;
    public final List inviteCodes;
    /**
     * The stats row reads its field a as the number of people referred.
     */
    public final Ref.IntRef referralCount;
    /**
     * The stats row reads its field a as the lifetime commission.
     */
    public final Ref.DoubleRef totalCommission;
    /**
     * Formatted for display and passed unchanged to both the transfer task and the withdraw task.
     */
    public final double commissionBalance;

    public ReferralScreen(FeatureActivity activity, Ref.IntRef rebateRate, List inviteCodes, Ref.IntRef referralCount,
            Ref.DoubleRef totalCommission, double commissionBalance) {
        super(0);
        this.activity = activity;
        this.rebateRate = rebateRate;
        this.inviteCodes = inviteCodes;
        this.referralCount = referralCount;
        this.totalCommission = totalCommission;
        this.commissionBalance = commissionBalance;
    }

    @Override
    public final Unit invoke() {
        // Loading is turned off and old sections are cleared first, so a repeated invoke replaces
        // the page instead of stacking a second copy under it.
        activity.showLoading(false);
        activity.clearContent();
        LinearLayout header = activity.addFilledCard(NoOpLayoutAction.INSTANCE_3);
        // Gravity 1 is CENTER_HORIZONTAL, so the icon and the intro are centered across the
        // header.
        header.setGravity(1);
        header.setPadding(activity.dp(18), activity.dp(26), activity.dp(18), activity.dp(22));
        TextView icon = new TextView(activity);
        icon.setText("🤝");
        icon.setGravity(17);
        icon.setIncludeFontPadding(false);
        // Unit 2 is SP, so the emoji scales with the user's font-size setting.
        icon.setTextSize(2, 62.0F);
        header.addView(icon, new LinearLayout.LayoutParams(activity.dp(104), activity.dp(104)));
        // The percentage goes into the text as-is. For example, a of 10 gives "... 10% 的返利".
        TextView intro = activity.makeText("当您的好友安装 Acme 后，注册时填写您的邀请码即算邀请成功，您将会获得您邀请好友充值金额 "
                + rebateRate.element
                + "% 的返利，返利余额系统确认后会自动打入到您的佣金余额。",
                13.0F, 2131034957, false);
        intro.setGravity(17);
        intro.setLineSpacing(activity.dp(5), 1.0F);
        intro.setPadding(0, activity.dp(14), 0, 0);
        header.addView(intro);
        ViewGroup inviteSection = activity.addFilledCard(NoOpLayoutAction.INSTANCE_4);
        inviteSection.addView(activity.makeText("我的邀请码", 15.0F, R.color.text_primary, true));
        TextView footnote;
        // Both branches assign footnote, so it is always set before it is added after the if. No
        // codes gives a hint and an apply button (action 7). Otherwise every code is listed,
        // followed by a generate button (action 8).
        if (inviteCodes.isEmpty()) {
            TextView emptyHint = activity.makeText("您还没有邀请码，点击下方按钮申请专属邀请码。", 13.0F, R.color.text_secondary, false);
            emptyHint.setPadding(0, activity.dp(10), 0, activity.dp(6));
            inviteSection.addView(emptyHint);
            MaterialButton applyButton = activity.iconButton("申请邀请码", R.color.accent_blue, R.drawable.ic_invite_add,
                    new FeatureActionHandler(activity, 7));
            LinearLayout.LayoutParams applyParams = new LinearLayout.LayoutParams(-1, activity.dp(46));
            applyParams.topMargin = activity.dp(16);
            inviteSection.addView(applyButton, applyParams);
            footnote = activity.makeText("申请后可分享给好友，好友购买套餐后自动结算佣金。", 12.0F, R.color.text_tertiary, false);
            footnote.setPadding(0, activity.dp(10), 0, 0);
        } else {
            int index = 0;
            // Each element is cast to String, so a list holding any other type fails here with
            // ClassCastException.
            for (Object item : inviteCodes) {
                String code = (String) item;
                // A divider goes only before the second and later codes. Three codes get two
                // dividers.
                if (index > 0) {
                    View divider = new View(activity);
                    LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(-1, activity.dp(1));
                    dividerParams.topMargin = activity.dp(14);
                    dividerParams.bottomMargin = activity.dp(14);
                    divider.setLayoutParams(dividerParams);
                    divider.setBackgroundColor(ContextCompat.getColor(activity, R.color.divider));
                    inviteSection.addView(divider);
                }
                // The code is appended without encoding. Code ABC gives baseUrl + "/?code=ABC",
                // and that same string is both shown and copied.
                String link = SiteConfig.baseUrl + "/?code=" + code;
                TextView codeView = activity.makeText(code, 22.0F, R.color.text_primary, true);
                codeView.setPadding(0, activity.dp(12), 0, 0);
                codeView.setLetterSpacing(0.08F);
                inviteSection.addView(codeView);
                TextView linkView = activity.makeText(link, 12.0F, R.color.text_secondary, false);
                linkView.setPadding(0, activity.dp(6), 0, 0);
                inviteSection.addView(linkView);
                LinearLayout actionRow = new LinearLayout(activity);
                actionRow.setOrientation(0);
                LinearLayout.LayoutParams actionRowParams = new LinearLayout.LayoutParams(-1, -2);
                actionRowParams.topMargin = activity.dp(10);
                actionRow.setLayoutParams(actionRowParams);
                inviteSection.addView(actionRow);
                // The copy-code button receives the raw code, while the copy-link button below
                // receives the full link built above.
                MaterialButton copyCodeButton = activity.iconButton("复制邀请码", R.color.accent_blue, R.drawable.ic_copy_code,
                        new InviteCopyAction(1, activity, code));
                // Width 0 with weight 1.0 on both buttons splits the row evenly. Only the first
                // button has the 10dp end margin, which makes the gap between them.
                ViewGroup.MarginLayoutParams copyCodeParams = new LinearLayout.LayoutParams(0, activity.dp(38), 1.0F);
                copyCodeParams.setMarginEnd(activity.dp(10));
                actionRow.addView(copyCodeButton, copyCodeParams);
                MaterialButton copyLinkButton = activity.iconButton("复制链接", R.color.referral_button_alt, R.drawable.ic_copy_code,
                        new InviteCopyAction(2, activity, link));
                actionRow.addView(copyLinkButton, new LinearLayout.LayoutParams(0, activity.dp(38), 1.0F));
                index++;
            }
            MaterialButton generateButton = activity.iconButton("生成新邀请码", R.color.accent_blue, R.drawable.ic_invite_add,
                    new FeatureActionHandler(activity, 8));
            LinearLayout.LayoutParams generateParams = new LinearLayout.LayoutParams(-1, activity.dp(46));
            generateParams.topMargin = activity.dp(16);
            inviteSection.addView(generateButton, generateParams);
            footnote = activity.makeText("对方注册时填写邀请码，购买套餐后自动结算佣金。", 12.0F, R.color.text_tertiary, false);
            footnote.setPadding(0, activity.dp(10), 0, 0);
        }
        inviteSection.addView(footnote);
        ViewGroup commissionSection = activity.addFilledCard(NoOpLayoutAction.INSTANCE_5);
        commissionSection.addView(activity.makeText("我的佣金", 15.0F, R.color.text_primary, true));
        LinearLayout balanceRow = new LinearLayout(activity);
        balanceRow.setOrientation(0);
        balanceRow.setGravity(16);
        LinearLayout.LayoutParams balanceRowParams = new LinearLayout.LayoutParams(-1, -2);
        balanceRowParams.topMargin = activity.dp(10);
        balanceRow.setLayoutParams(balanceRowParams);
        commissionSection.addView(balanceRow);
        TextView balanceView = new TextView(activity);
        // drop a trailing ".00"; a blank result is shown as "0"
        String balanceText = StringsKt.replace(FormatUtils.formatYuan(commissionBalance), ".00", "", false);
        balanceView.setText(StringsKt.isBlank(balanceText) ? "0" : balanceText);
        balanceView.setTextColor(ContextCompat.getColor(activity, R.color.text_primary));
        balanceView.setTextSize(2, 34.0F);
        balanceView.setIncludeFontPadding(false);
        // Weight 1 lets the amount take the leftover width, which pushes the unit and the icon to
        // the row's end.
        balanceRow.addView(balanceView, new LinearLayout.LayoutParams(0, -2, 1.0F));
        TextView unitView = activity.makeText("元", 14.0F, R.color.text_secondary, false);
        unitView.setPadding(0, activity.dp(14), activity.dp(8), 0);
        balanceRow.addView(unitView, new LinearLayout.LayoutParams(-2, -2));
        ImageView balanceIcon = new ImageView(activity);
        balanceIcon.setImageResource(2131165412);
        ViewGroup.MarginLayoutParams balanceIconParams = new LinearLayout.LayoutParams(activity.dp(26), activity.dp(26));
        balanceIconParams.setMarginStart(activity.dp(6));
        balanceRow.addView(balanceIcon, balanceIconParams);
        LinearLayout buttonRow = new LinearLayout(activity);
        buttonRow.setOrientation(0);
        buttonRow.setGravity(1);
        LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(-1, -2);
        buttonRowParams.topMargin = activity.dp(14);
        buttonRow.setLayoutParams(buttonRowParams);
        commissionSection.addView(buttonRow);
        MaterialButton transferButton = activity.iconButton("划转", R.color.accent_blue, R.drawable.ic_transfer_wallet,
                new CommissionActionTask(activity, commissionBalance, 1));
        ViewGroup.MarginLayoutParams transferParams = new LinearLayout.LayoutParams(-2, activity.dp(40));
        transferParams.setMarginEnd(activity.dp(12));
        buttonRow.addView(transferButton, transferParams);
        MaterialButton withdrawButton = activity.iconButton("提现", R.color.referral_button_alt, R.drawable.ic_withdraw_cash,
                new CommissionActionTask(activity, commissionBalance, 2));
        buttonRow.addView(withdrawButton, new LinearLayout.LayoutParams(-2, activity.dp(40)));
        TextView commissionNote = activity.makeText("佣金为站点结算的邀请返利，划转后会进入钱包余额用于购买套餐。",
                12.0F, 2131034958, false);
        commissionNote.setPadding(0, activity.dp(12), 0, 0);
        commissionSection.addView(commissionNote);
        ViewGroup downloadSection = activity.addFilledCard(NoOpLayoutAction.INSTANCE_6);
        // Unlike the other buttons, this one is styled by hand instead of through iconButton.
        // Its click reaches handler action 6 through FunctionClickListener.
        FeatureActionHandler copyDownloadLink = new FeatureActionHandler(activity, 6);
        MaterialButton downloadButton = new MaterialButton(activity, null);
        downloadButton.setText("复制软件下载链接（当前系统）");
        downloadButton.setTextSize(14.0F);
        downloadButton.setAllCaps(false);
        downloadButton.setLetterSpacing(0.0F);
        // Zero insets and no state animator let the 50dp height set below be the visible height.
        downloadButton.setInsetTop(0);
        downloadButton.setInsetBottom(0);
        downloadButton.setStateListAnimator(null);
        downloadButton.setCornerRadius(activity.dp(24));
        downloadButton.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_download_link));
        downloadButton.setIconSize(activity.dp(16));
        downloadButton.setIconGravity(2);
        downloadButton.setIconPadding(activity.dp(8));
        // -1 is opaque white, used for both the text and the icon tint.
        downloadButton.setTextColor(-1);
        downloadButton.setIconTint(ColorStateList.valueOf(-1));
        downloadButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.referral_download_button)));
        downloadButton.setOnClickListener(new FunctionClickListener(copyDownloadLink, 2));
        downloadSection.addView(downloadButton, new LinearLayout.LayoutParams(-1, activity.dp(50)));
        LinearLayout statsRow = new LinearLayout(activity);
        statsRow.setOrientation(0);
        statsRow.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_referral_stats));
        statsRow.setPadding(activity.dp(20), activity.dp(18), activity.dp(20), activity.dp(18));
        LinearLayout.LayoutParams statsRowParams = new LinearLayout.LayoutParams(-1, -2);
        statsRowParams.bottomMargin = activity.dp(14);
        statsRow.setLayoutParams(statsRowParams);
        // The stats row goes straight into binding.content rather than through addFilledCard.
        PaymentBinding binding = activity.binding;
        binding.content.addView(statsRow);
        int count = referralCount.element;
        // Only a positive count is shown as a number, for example "3 人". Zero or a negative count
        // shows "—".
        statsRow.addView(activity.labelValueColumn("成功推荐", count > 0 ? count + " 人" : "—"));
        double total = totalCommission.element;
        // A positive total such as 12.5 is shown as formatYuan(12.5) followed by " 元". Zero or
        // less shows "—".
        statsRow.addView(activity.labelValueColumn("累计获得佣金",
                total > 0.0 ? FormatUtils.formatYuan(Double.valueOf(total)).concat(" 元") : "—"));
        return Unit.INSTANCE;
    }
}
