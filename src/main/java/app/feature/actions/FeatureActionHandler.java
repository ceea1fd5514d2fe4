/*
 * Runs one of about twenty screen actions for FeatureActivity; the constructor's kind picks the
 * branch that invoke takes, and every branch returns Unit.INSTANCE. Some branches only touch the
 * UI: they build and show dialogs, start activities, copy text or show messages. Others call
 * ApiClient, turn a thrown error into a Result.Failure, and pass the outcome to
 * activity.postToMain inside a callback object. A few branches chain to another action: they
 * build a new handler with a different kind and pass it to activity.runInBackground, so kinds 7
 * and 8 lead to kind 2, and kind 19 leads to kind 21.
 */
package app.feature.actions;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.auth.AppUtils;
import app.core.ApiClient;
import app.core.AppStateDispatcher;
import app.core.SiteConfig;
import app.ui.insets.OptionClickListener;

import cn.melvetec.lgxw.R;
import cn.melvetec.lgxw.ui.FeatureActivity;
import cn.melvetec.lgxw.ui.LoginActivity;
import cn.melvetec.lgxw.vpn.RinmVpnService;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.DoubleRef;
import kotlin.jvm.internal.Ref.IntRef;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

// Actions run for FeatureActivity; kind selects which one is performed.
public final class FeatureActionHandler extends Lambda<Unit> implements Function0<Unit> {

    /**
     * Kinds 0 to 20 each have their own branch; any other value, including the 21 that kind 19
     * passes on, falls to the default branch that fetches tickets.
     */
    public final int kind;
    /**
     * Host screen whose methods every branch calls; it also serves as the Context for intents,
     * dialogs and layout inflation.
     */
    public final FeatureActivity activity;

    /**
     * The super(0) call gives this Lambda an arity of zero, matching the no-argument invoke of
     * Function0.
     */
    public FeatureActionHandler(FeatureActivity activity, int kind) {
        super(0);
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Unit invoke() {
        Object invoke;
        // Only the terms branch (kind 15) uses i, as the running line index while it trims the
        // text; it starts at 0 for that loop.
        int i = 0;
        switch (this.kind) {
            case 20:
                int i20 = FeatureActivity.NONE;
                this.activity.loadTicketNew();
                return Unit.INSTANCE;
            case 19:
                int i19 = FeatureActivity.NONE;
                FeatureActivity featureActivity = this.activity;
                featureActivity.showLoading(false);
                // After the success toast, kind 21 is queued, which reaches the default branch and
                // fetches the ticket list again.
                AppUtils.showToast(featureActivity, "工单已提交，可在「工单列表」查看进度", 0);
                featureActivity.showLoading(true);
                featureActivity.runInBackground(new FeatureActionHandler(featureActivity, 21));
                return Unit.INSTANCE;
            case 18:
                Context context = this.activity;
                // Opens a new FeatureActivity rather than a separate screen; the extra_type value
                // "password" and the title extra tell that instance which form to show.
                context.startActivity(new Intent(context, (Class<?>) FeatureActivity.class).putExtra("extra_type", "password").putExtra("extra_title", "重置密码"));
                return Unit.INSTANCE;
            case 17:
                FeatureActivity featureActivity2 = this.activity;
                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(featureActivity2);
                alertDialogBuilder.setTitle("关于 NOVA");
                FeatureActivity featureActivity3 = this.activity;
                int i2 = FeatureActivity.NONE;
                String versionName = featureActivity3.appVersion();
                boolean z2 = SiteConfig.initialized;
                // The about text combines the running version name with SiteConfig.baseUrl, so it
                // follows whichever site is configured.
                String message = "NOVA 客户端 " + versionName + "\n\n官网：" + SiteConfig.baseUrl + "\n\n用于管理订阅、订单与工单的官方客户端。";
                alertDialogBuilder.setMessage(message);
                alertDialogBuilder.setPositiveButton("知道了", null);
                AppUtils.setupDialogStyle(alertDialogBuilder.show());
                return Unit.INSTANCE;
            case 16:
                int i16 = FeatureActivity.NONE;
                this.activity.showInfoDialog("隐私政策", "NOVA 客户端收集的信息范围：\n\n1. 账号信息：注册邮箱、订阅状态、订单与工单记录，用于在 App 内展示你的账户数据。\n2. 本地存储：登录凭证 token、路由模式等设置，仅保存在本机；签到状态与流量奖励由服务器记录，重装或换机不会丢失。\n3. 图片加载：若账号为 QQ 邮箱，App 会从 q.qlogo.cn 拉取你的公开头像。\n4. 不做额外埋点，不上传通讯录、短信、相册等与业务无关的数据。");
                return Unit.INSTANCE;
            case 15:
                FeatureActivity featureActivity4 = this.activity;
                int i3 = FeatureActivity.NONE;
                boolean z3 = SiteConfig.initialized;
                // The literal starts with a newline, indents every line by eight spaces and ends
                // with a line that holds only four spaces; the steps below strip that layout in
                // the same way Kotlin's trimIndent does.
                String terms = "\n        NOVA 客户端为 " + SiteConfig.baseUrl + " 的官方移动端，使用即表示你同意：\n\n        1. 一个账号仅限本人使用，不得转借、出售或共享给他人。\n        2. 禁止将服务用于任何违法用途，包括但不限于攻击、扫描、侵权内容分发。\n        3. 订阅、流量与设备数限制以站点套餐页面为准，超额可能被限速或暂停。\n        4. 因不可抗力、上游线路调整导致的短时中断，站点会尽力恢复但不承担连带损失。\n        5. 违反上述条款的账号，站点有权暂停或终止服务。\n    ";
                // Removes the common leading indentation and the blank first and last lines
                Iterator lineIterator = StringsKt.lineSequence(terms).iterator();
                List lines;
                // Copies the line sequence into a list; zero and one lines are special-cased to
                // the shared empty list or a singleton, and two or more go into an ArrayList.
                if (!lineIterator.hasNext()) {
                    lines = CollectionsKt.emptyList();
                } else {
                    Object firstLine = lineIterator.next();
                    if (lineIterator.hasNext()) {
                        ArrayList lineList = new ArrayList();
                        while (true) {
                            lineList.add(firstLine);
                            if (!lineIterator.hasNext()) {
                                break;
                            }
                            firstLine = lineIterator.next();
                        }
                        lines = lineList;
                    } else {
                        lines = CollectionsKt.listOf(firstLine);
                    }
                }
                // Blank lines are left out of the indent measurement; otherwise the empty first
                // line would count as indent 0 and nothing would be stripped.
                ArrayList nonBlankLines = new ArrayList();
                Iterator lineIterator2 = lines.iterator();
                while (lineIterator2.hasNext()) {
                    Object nextLine = lineIterator2.next();
                    if (!StringsKt.isBlank((String) nextLine)) {
                        nonBlankLines.add(nextLine);
                    }
                }
                ArrayList indents = new ArrayList(CollectionsKt.collectionSizeOrDefault(nonBlankLines, 10));
                // Counts the leading whitespace of each line. For example, "        1. 一个账号…"
                // gives 8. If no non-space character is found, the indent is the full line length.
                for (String nonBlankLine : (ArrayList<String>) nonBlankLines) {
                    int lineLength = nonBlankLine.length();
                    int indent = 0;
                    while (true) {
                        if (indent >= lineLength) {
                            indent = -1;
                            break;
                        }
                        char charAt = nonBlankLine.charAt(indent);
                        if (!Character.isWhitespace(charAt) && !Character.isSpaceChar(charAt)) {
                            break;
                        }
                        indent++;
                    }
                    if (indent == -1) {
                        indent = nonBlankLine.length();
                    }
                    indents.add(Integer.valueOf(indent));
                }
                // Takes the smallest indent. For this text every non-blank line has 8, and the
                // four-space last line was filtered out, so the minimum is 8. With no non-blank
                // lines the result is null, and the width falls back to 0.
                Iterator indentIterator = indents.iterator();
                Comparable minIndent;
                if (!indentIterator.hasNext()) {
                    minIndent = null;
                } else {
                    minIndent = (Comparable) indentIterator.next();
                    while (indentIterator.hasNext()) {
                        Comparable candidate = (Comparable) indentIterator.next();
                        if (minIndent.compareTo(candidate) > 0) {
                            minIndent = candidate;
                        }
                    }
                }
                Integer minIndentValue = (Integer) minIndent;
                int indentWidth;
                if (minIndentValue != null) {
                    indentWidth = minIndentValue;
                } else {
                    indentWidth = 0;
                }
                // The original length only sizes the StringBuilder; the trimmed text is always
                // shorter.
                int termsLength = terms.length();
                lines.size();
                int lastIndex = CollectionsKt.getLastIndex(lines);
                ArrayList trimmedLines = new ArrayList();
                for (Object lineObject : lines) {
                    int nextIndex = i + 1;
                    // This guard fires only if the index overflows past Int.MAX_VALUE. It mirrors
                    // Kotlin's indexed iteration.
                    if (i < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    String termsLine = (String) lineObject;
                    String trimmedLine;
                    // The first and last lines are dropped only when blank. Middle blank lines are
                    // kept, so the empty lines between paragraphs survive as empty strings.
                    if (i != 0 && i != lastIndex || !StringsKt.isBlank(termsLine)) {
                        if (indentWidth < 0) {
                            throw new IllegalArgumentException("Requested character count " + indentWidth + " is less than zero.");
                        }
                        // The cut is clamped to the line length. A line shorter than the indent,
                        // such as an empty separator line of length 0, becomes "" rather than
                        // making substring throw.
                        int cut = termsLine.length();
                        if (indentWidth <= cut) {
                            cut = indentWidth;
                        }
                        trimmedLine = termsLine.substring(cut);
                    } else {
                        trimmedLine = null;
                    }
                    if (trimmedLine != null) {
                        trimmedLines.add(trimmedLine);
                    }
                    i = nextIndex;
                }
                StringBuilder termsBuilder = new StringBuilder(termsLength);
                // Joins with "\n" and no prefix or postfix; the limit of -1 means no truncation,
                // so the "..." marker is never added.
                CollectionsKt.joinTo(trimmedLines, termsBuilder, "\n", "", "", -1, "...", null);
                String termsText = termsBuilder.toString();
                featureActivity4.showInfoDialog("服务条款", termsText);
                return Unit.INSTANCE;
            case 14:
                FeatureActivity featureActivity5 = this.activity;
                // checkingUpdate blocks a second check while one is in progress. Repeated taps do
                // nothing. This branch only sets the flag and never clears it.
                if (!featureActivity5.checkingUpdate) {
                    featureActivity5.checkingUpdate = true;
                    featureActivity5.showMessage("正在检查更新…");
                    UpdateCheckTask updateCheckTask = new UpdateCheckTask(featureActivity5, 0);
                    // The update check runs on a new background thread, so invoke returns at once.
                    new Thread(updateCheckTask).start();
                }
                return Unit.INSTANCE;
            case 13:
                int i4 = FeatureActivity.NONE;
                FeatureActivity featureActivity6 = this.activity;
                Dialog routeDialog = new Dialog(featureActivity6);
                View inflate = featureActivity6.getLayoutInflater().inflate(R.layout.sheet_vpn_node_picker_v5, (ViewGroup) null);
                LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.node_list);
                View findViewById = inflate.findViewById(R.id.btn_sheet_close);
                TextView textView = (TextView) inflate.findViewById(R.id.sheet_hint);
                SharedPreferences planPrefs = AppUtils.cachePrefs;
                // The plan hint appears only when the cached sub_plan_id is positive. A missing
                // cachePrefs counts as 0, and in that case the hint is hidden with visibility 8
                // (GONE).
                if ((planPrefs != null ? planPrefs.getInt("sub_plan_id", 0) : 0) > 0) {
                    SharedPreferences sharedPreferences = AppUtils.cachePrefs;
                    String string = sharedPreferences != null ? sharedPreferences.getString("sub_plan_name", "") : null;
                    if (string == null) {
                        string = "";
                    }
                    // A missing or blank cached plan name falls back to the generic label "当前套餐".
                    String str = StringsKt.isBlank(string) ? "当前套餐" : string;
                    textView.setVisibility(0);
                    SharedPreferences sharedPreferences2 = AppUtils.cachePrefs;
                    // sub_global_mode picks the suffix. True says only global mode is allowed;
                    // false describes split routing, with domestic traffic direct and overseas
                    // traffic through the node.
                    textView.setText(str + ((sharedPreferences2 != null ? sharedPreferences2.getBoolean("sub_global_mode", false) : false) ? " 已开启全流量模式，仅支持全局模式" : " 为分流套餐：国内直连、海外走节点"));
                } else {
                    textView.setVisibility(8);
                }
                // Each option's first label is both the text shown and the value compared with the
                // stored route_mode, so renaming a label changes which stored value matches it.
                List asList = CollectionsKt.listOf(new Pair[]{new Pair("全局模式", "代理所有流量"), new Pair("自动模式", "智能识别需要代理的流量")});
                ArrayList routeOptionViews = new ArrayList();
                Iterator it = asList.iterator();
                while (it.hasNext()) {
                    Pair pair = (Pair) it.next();
                    String str2 = (String) pair.getFirst();
                    String str3 = (String) pair.getSecond();
                    View inflate2 = featureActivity6.getLayoutInflater().inflate(R.layout.card_vpn_node_option_v5, (ViewGroup) linearLayout, false);
                    ((TextView) inflate2.findViewById(R.id.option_name)).setText(str2);
                    ((TextView) inflate2.findViewById(R.id.option_status)).setText(str3);
                    // The click listener gets the chosen label, the activity and the dialog, so it
                    // can apply the mode and close this sheet.
                    inflate2.setOnClickListener(new DialogClickListener(str2, featureActivity6, routeDialog));
                    // The -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; options are
                    // stacked with a 12 dp gap below each.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams.bottomMargin = featureActivity6.dp(12);
                    linearLayout.addView(inflate2, layoutParams);
                    routeOptionViews.add(inflate2);
                }
                // Second pass: routeOptionViews was filled in the same order as asList, so index
                // i5 pairs each view with its option.
                Iterator it2 = asList.iterator();
                int i5 = 0;
                while (it2.hasNext()) {
                    it2.next();
                    int nextRouteIndex = i5 + 1;
                    if (i5 < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    View view = (View) routeOptionViews.get(i5);
                    SharedPreferences sharedPreferences3 = AppUtils.cachePrefs;
                    // A missing cachePrefs, a null value or a blank value all count as "自动模式", so
                    // automatic mode shows as selected by default.
                    String string2 = sharedPreferences3 != null ? sharedPreferences3.getString("route_mode", "自动模式") : null;
                    if (string2 == null) {
                        string2 = "";
                    }
                    if (StringsKt.isBlank(string2)) {
                        string2 = "自动模式";
                    }
                    // The match uses exact string equality. A stored value that equals neither
                    // label leaves both options unselected.
                    boolean z = string2.equals(((Pair) asList.get(i5)).getFirst());
                    view.setBackgroundResource(z ? R.drawable.rinm_bg_dialog_option_selected : R.drawable.rinm_bg_dialog_option_v5);
                    ((ImageView) view.findViewById(R.id.option_check)).setImageResource(z ? R.drawable.ic_vpn_sheet_node_selected_v5 : R.drawable.ic_vpn_sheet_node_unselected_v5);
                    i5 = nextRouteIndex;
                }
                // DismissClickListener with mode 0 gets the dialog, so the close button can
                // dismiss this sheet.
                findViewById.setOnClickListener(new DismissClickListener(0, routeDialog));
                routeDialog.setContentView(inflate);
                Window window2 = routeDialog.getWindow();
                if (window2 != null) {
                    // A transparent window background lets the layout's own background show. Flag
                    // 2 is FLAG_DIM_BEHIND at 52% dim. The width is 88% of the screen; for
                    // example, 1080 px gives (int) 950.4 = 950.
                    window2.setBackgroundDrawable(new ColorDrawable(0));
                    window2.addFlags(2);
                    window2.setDimAmount(0.52f);
                    window2.setLayout((int) (featureActivity6.getResources().getDisplayMetrics().widthPixels * 0.88f), -2);
                }
                routeDialog.show();
                return Unit.INSTANCE;
            case 12:
                int i6 = FeatureActivity.NONE;
                FeatureActivity featureActivity7 = this.activity;
                Dialog nightDialog = new Dialog(featureActivity7);
                View inflate3 = featureActivity7.getLayoutInflater().inflate(R.layout.sheet_vpn_node_picker_v5, (ViewGroup) null);
                LinearLayout linearLayout2 = (LinearLayout) inflate3.findViewById(R.id.node_list);
                TextView titleView = (TextView) inflate3.findViewById(2131231179);
                TextView hintView = (TextView) inflate3.findViewById(R.id.sheet_hint);
                View findViewById2 = inflate3.findViewById(R.id.btn_sheet_close);
                titleView.setText("暗黑模式");
                hintView.setVisibility(0);
                hintView.setText("切换后界面立即生效，设置会保存在本机");
                // Each option pairs the int stored as night_mode with its labels: -1 follows the
                // system, 1 is always light and 2 is always dark.
                Pair[] pairs = new Pair[3];
                Integer num = -1;
                Pair pair3 = new Pair("跟随系统", "系统开启深色时自动变暗");
                pairs[0] = new Pair(num, pair3);
                Integer num2 = 1;
                Pair pair4 = new Pair("总是明亮模式", "始终使用白色界面");
                pairs[1] = new Pair(num2, pair4);
                Integer num3 = 2;
                Pair pair5 = new Pair("总是暗黑模式", "始终使用黑色界面");
                pairs[2] = new Pair(num3, pair5);
                Iterable asList2 = CollectionsKt.listOf(pairs);
                ArrayList arrayList = new ArrayList();
                Iterator it3 = asList2.iterator();
                while (it3.hasNext()) {
                    Pair pair6 = (Pair) it3.next();
                    int intValue = ((Number) pair6.getFirst()).intValue();
                    Pair labels = (Pair) pair6.getSecond();
                    String str4 = (String) labels.getFirst();
                    String str5 = (String) labels.getSecond();
                    View inflate4 = featureActivity7.getLayoutInflater().inflate(R.layout.card_vpn_node_option_v5, (ViewGroup) linearLayout2, false);
                    ((TextView) inflate4.findViewById(R.id.option_name)).setText(str4);
                    ((TextView) inflate4.findViewById(R.id.option_status)).setText(str5);
                    // The listener receives the option's night_mode int and the dialog.
                    inflate4.setOnClickListener(new OptionClickListener(intValue, nightDialog));
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams2.bottomMargin = featureActivity7.dp(12);
                    linearLayout2.addView(inflate4, layoutParams2);
                    arrayList.add(inflate4);
                }
                Iterator it4 = asList2.iterator();
                int i7 = 0;
                while (it4.hasNext()) {
                    Object nextOption = it4.next();
                    int nextNightIndex = i7 + 1;
                    if (i7 < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    Pair pair7 = (Pair) nextOption;
                    View view2 = (View) arrayList.get(i7);
                    SharedPreferences sharedPreferences4 = AppUtils.cachePrefs;
                    // When no night_mode is stored or cachePrefs is null, the default is 2, so the
                    // always-dark option shows as selected.
                    boolean z4 = (sharedPreferences4 != null ? sharedPreferences4.getInt("night_mode", 2) : 2) == ((Number) pair7.getFirst()).intValue();
                    view2.setBackgroundResource(z4 ? R.drawable.rinm_bg_dialog_option_selected : R.drawable.rinm_bg_dialog_option_v5);
                    ((ImageView) view2.findViewById(R.id.option_check)).setImageResource(z4 ? R.drawable.ic_vpn_sheet_node_selected_v5 : R.drawable.ic_vpn_sheet_node_unselected_v5);
                    i7 = nextNightIndex;
                }
                // The close button uses DismissClickListener mode 1 with this dialog; the route
                // sheet uses mode 0.
                findViewById2.setOnClickListener(new DismissClickListener(1, nightDialog));
                nightDialog.setContentView(inflate3);
                Window window3 = nightDialog.getWindow();
                if (window3 != null) {
                    window3.setBackgroundDrawable(new ColorDrawable(0));
                    window3.addFlags(2);
                    window3.setDimAmount(0.52f);
                    window3.setLayout((int) (featureActivity7.getResources().getDisplayMetrics().widthPixels * 0.88f), -2);
                }
                nightDialog.show();
                return Unit.INSTANCE;
            case 11:
                int i8 = FeatureActivity.NONE;
                this.activity.showMessage("当前仅支持简体中文");
                return Unit.INSTANCE;
            case 10:
                RinmVpnService rinmVpnService = RinmVpnService.instance;
                Context applicationContext = this.activity.getApplicationContext();
                // Logout order: stop the VPN, reset the dispatcher state and area, clear the
                // in-memory token and the stored token and email, and clear the cache. Only then
                // does notifyRefresh run, so whatever it triggers sees the cleared values.
                AppUtils.stopVpn(applicationContext);
                AppStateDispatcher appStateDispatcher = AppStateDispatcher.INSTANCE;
                AppStateDispatcher.setState(0);
                AppStateDispatcher.setArea("");
                AppUtils.authToken = null;
                SharedPreferences sharedPreferences5 = AppUtils.prefs;
                // Each step of the editor chain is null-checked; without prefs nothing is removed.
                // apply() writes the removals asynchronously.
                if (sharedPreferences5 != null) {
                    SharedPreferences.Editor edit = sharedPreferences5.edit();
                    if (edit != null) {
                        SharedPreferences.Editor remove = edit.remove("token");
                        if (remove != null) {
                            SharedPreferences.Editor remove2 = remove.remove("email");
                            if (remove2 != null) {
                                remove2.apply();
                            }
                        }
                    }
                }
                AppUtils.clearCache();
                AppStateDispatcher.notifyRefresh();
                Context context2 = this.activity;
                FeatureActivity featureActivity8 = this.activity;
                context2.startActivity(new Intent(featureActivity8, (Class<?>) LoginActivity.class));
                // Finishing after starting LoginActivity removes this screen, so Back does not
                // return to a logged-in view.
                this.activity.finish();
                return Unit.INSTANCE;
            case 9:
                try {
                    // A failed request, whether thrown or returned as a failure, becomes an empty
                    // JSONObject. The opt* reads below then return their defaults instead of
                    // failing.
                    invoke = ApiClient.requestObject("/user/invite/fetch", "GET", null);
                } catch (Throwable th) {
                    invoke = ResultKt.createFailure(th);
                }
                if (invoke instanceof Result.Failure) {
                    invoke = new JSONObject();
                }
                JSONObject jSONObject = (JSONObject) invoke;
                try {
                    invoke = ApiClient.requestObject("/user/info", "GET", null);
                } catch (Throwable th2) {
                    invoke = ResultKt.createFailure(th2);
                }
                if (invoke instanceof Result.Failure) {
                    invoke = new JSONObject();
                }
                JSONObject jSONObject2 = (JSONObject) invoke;
                int i9 = FeatureActivity.NONE;
                // Invite codes may come as arrays or as single fields; duplicates are dropped
                LinkedHashSet linkedHashSet = new LinkedHashSet();
                Iterator it5 = CollectionsKt.listOf(new String[]{"codes", "invite_codes"}).iterator();
                while (it5.hasNext()) {
                    // Invite codes may come under "codes" or "invite_codes". Each element may be
                    // an object with "code" or a plain string. optString returns "" rather than
                    // null, so the plain-string fallback is used only when the element is not an
                    // object.
                    JSONArray optJSONArray = jSONObject.optJSONArray((String) it5.next());
                    if (optJSONArray != null) {
                        int length = optJSONArray.length();
                        for (int i10 = 0; i10 < length; i10++) {
                            JSONObject optJSONObject = optJSONArray.optJSONObject(i10);
                            String code;
                            if (optJSONObject == null || (code = optJSONObject.optString("code")) == null) {
                                code = optJSONArray.optString(i10);
                            }
                            // Codes are normalized, trimmed and kept only if non-blank. The
                            // LinkedHashSet keeps first-seen order and drops repeats. For example,
                            // "A1", {"code":"A1"} and a scalar code "A1" end up as one entry.
                            String obj2 = StringsKt.trim(this.activity.clean(code)).toString();
                            if (!StringsKt.isBlank(obj2)) {
                                linkedHashSet.add(obj2);
                            }
                        }
                    }
                }
                // The single-value fields are added after every array code, so array codes come
                // first in the list.
                Iterator it6 = CollectionsKt.listOf(new String[]{"code", "invite_code", "my_code", "promo_code"}).iterator();
                while (it6.hasNext()) {
                    String obj3 = StringsKt.trim(this.activity.clean(jSONObject.optString((String) it6.next()))).toString();
                    if (!StringsKt.isBlank(obj3)) {
                        linkedHashSet.add(obj3);
                    }
                }
                List list = CollectionsKt.toList(linkedHashSet);
                // The commission balance comes from /user/info and is 0.0 when the field is
                // missing or the request failed.
                double optDouble = jSONObject2.optDouble("commission_balance", 0.0d);
                JSONArray statArray = jSONObject.optJSONArray("stat");
                IntRef intRef2 = new IntRef();
                DoubleRef doubleRef = new DoubleRef();
                IntRef intRef3 = new IntRef();
                intRef3.element = 30;
                // stat is used only with four or more entries: index 0 is an int, index 1 a
                // double, and index 3 an int defaulting to 30; index 2 is not read. Otherwise the
                // values stay 0, 0.0 and 30.
                if (statArray != null && statArray.length() >= 4) {
                    intRef2.element = statArray.optInt(0, 0);
                    doubleRef.element = statArray.optDouble(1, 0.0d);
                    intRef3.element = statArray.optInt(3, 30);
                }
                FeatureActivity featureActivity9 = this.activity;
                // The collected codes, the stat values and the balance go to ReferralScreen
                // through postToMain.
                featureActivity9.postToMain(new ReferralScreen(featureActivity9, intRef3, list, intRef2, doubleRef, optDouble));
                return Unit.INSTANCE;
            case 8:
                int i11 = FeatureActivity.NONE;
                FeatureActivity featureActivity10 = this.activity;
                // Kinds 7 and 8 both show loading and queue kind 2, which calls /user/invite/save.
                featureActivity10.showLoading(true);
                featureActivity10.runInBackground(new FeatureActionHandler(featureActivity10, 2));
                return Unit.INSTANCE;
            case 7:
                int i12 = FeatureActivity.NONE;
                FeatureActivity featureActivity11 = this.activity;
                featureActivity11.showLoading(true);
                featureActivity11.runInBackground(new FeatureActionHandler(featureActivity11, 2));
                return Unit.INSTANCE;
            case 6:
                // Copies a fixed download URL to the clipboard and shows the given confirmation
                // text.
                this.activity.copyText("https://download.example/vpn/app.apk", "下载链接已复制");
                return Unit.INSTANCE;
            case 5:
                try {
                    // The GET reads check-in status, and its value or failure goes to
                    // ActivityActionCallback in mode 1. Kind 3 performs the check-in instead, as a
                    // POST with an empty body, using mode 0.
                    invoke = ApiClient.requestObject("/user/checkin", "GET", null);
                } catch (Throwable th3) {
                    invoke = ResultKt.createFailure(th3);
                }
                FeatureActivity featureActivity12 = this.activity;
                ActivityActionCallback checkinStatusCallback = new ActivityActionCallback(featureActivity12, invoke, 1);
                int i13 = FeatureActivity.NONE;
                featureActivity12.postToMain(checkinStatusCallback);
                return Unit.INSTANCE;
            case 4:
                int i14 = FeatureActivity.NONE;
                FeatureActivity featureActivity13 = this.activity;
                // Agent application submitted: hide loading, tell the user it awaits review, and
                // close the screen.
                featureActivity13.showLoading(false);
                featureActivity13.showMessage("代理申请已提交，等待站长审核");
                featureActivity13.finish();
                return Unit.INSTANCE;
            case 3:
                try {
                    invoke = ApiClient.requestObject("/user/checkin", "POST", new JSONObject());
                } catch (Throwable th5) {
                    invoke = ResultKt.createFailure(th5);
                }
                FeatureActivity featureActivity14 = this.activity;
                ActivityActionCallback checkinCallback = new ActivityActionCallback(featureActivity14, invoke, 0);
                int i15 = FeatureActivity.NONE;
                featureActivity14.postToMain(checkinCallback);
                return Unit.INSTANCE;
            case 2:
                try {
                    // Only the error matters here. failure holds the exception of a failed call
                    // and is null on success, and OrderLoadAction mode 0 receives it.
                    invoke = ApiClient.request("/user/invite/save", "GET", null);
                } catch (Throwable th4) {
                    invoke = ResultKt.createFailure(th4);
                }
                Throwable failure = invoke instanceof Result.Failure ? ((Result.Failure) invoke).exception : null;
                FeatureActivity featureActivity15 = this.activity;
                OrderLoadAction saveAction = new OrderLoadAction(featureActivity15, failure, 0);
                int i17 = FeatureActivity.NONE;
                featureActivity15.postToMain(saveAction);
                return Unit.INSTANCE;
            case 1:
                int i18 = FeatureActivity.NONE;
                FeatureActivity featureActivity16 = this.activity;
                // Order cancelled: hide loading, show the message, and reload this screen's data.
                featureActivity16.showLoading(false);
                featureActivity16.showMessage("订单已取消");
                featureActivity16.recreate();
                return Unit.INSTANCE;
            case 0:
                int i21 = FeatureActivity.NONE;
                FeatureActivity featureActivity17 = this.activity;
                // Password changed: the message asks the user to sign in with the new password,
                // and the screen closes.
                featureActivity17.showLoading(false);
                featureActivity17.showMessage("密码已修改，请用新密码登录");
                featureActivity17.finish();
                return Unit.INSTANCE;
            default:
                // Unlike the other requests, getArray is not wrapped in try, so an exception
                // leaves invoke rather than becoming a failure; on success the array goes to
                // OrderLoadAction in mode 3.
                JSONArray array = ApiClient.getArray("/user/ticket/fetch");
                FeatureActivity featureActivity18 = this.activity;
                OrderLoadAction ticketAction = new OrderLoadAction(featureActivity18, array, 3);
                int i22 = FeatureActivity.NONE;
                featureActivity18.postToMain(ticketAction);
                return Unit.INSTANCE;
        }
    }
}
