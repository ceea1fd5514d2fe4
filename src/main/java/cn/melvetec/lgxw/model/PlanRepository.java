/*
 * Turns the guest plan list from the API into sorted Plan objects for display. fromApi fetches the
 * array and keeps entries not marked hidden or unsold. It maps each kept entry through fromJson,
 * which builds one PlanTier per positive price in TIER_DEFS order, picks a default tier, formats
 * traffic and speed text, and pulls feature lines from the content field via parseFeatures. The
 * result is ordered by sort value, then by id, using two key selectors. The only shared state is
 * INSTANCE and the fixed tier table.
 */
package cn.melvetec.lgxw.model;

import app.core.ApiClient;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.text.StringsKt;

public final class PlanRepository {
    /**
     * Single shared instance behind a private constructor; fromJson and fromApi route their helper
     * calls through it.
     */
    public static final PlanRepository INSTANCE = new PlanRepository();

    // Billing period keys and their display labels, in display order
    private static final List<Pair> TIER_DEFS = CollectionsKt.listOf(new Pair[]{
            new Pair("month_price", "月付"),
            new Pair("quarter_price", "季付"),
            new Pair("half_year_price", "半年付"),
            new Pair("year_price", "年付"),
            new Pair("onetime_price", "一次性"),
            new Pair("two_year_price", "两年付"),
            new Pair("three_year_price", "三年付")
    });

    private PlanRepository() {
    }

    /**
     * Treats the amount as hundredths and prints it with two decimals, e.g. 1500 gives "¥ 15.00"
     * and 999 gives "¥ 9.99".
     */
    private String money(double cents) {
        return "¥ " + String.format(Locale.CHINA, "%.2f", cents / 100.0);
    }

    /**
     * Builds one Plan from an API object. Every missing field gets a fallback, so name, price
     * text, period label and period key are never null in the result.
     */
    private Plan fromJson(JSONObject item) {
        String name = item.optString("name");
        String safeName = StringsKt.isBlank(name) ? "套餐" : name;
        ArrayList<PlanTier> tiers = new ArrayList<>();
        for (Pair def : TIER_DEFS) {
            String key = (String) def.getFirst();
            String label = (String) def.getSecond();
            // A missing key reads as -1, and a price of 0 also fails the check, so only strictly
            // positive prices create a tier; a plan can end up with no tiers at all.
            double value = item.optDouble(key, -1.0);
            if (value > 0.0) {
                String price = INSTANCE.money(value);
                tiers.add(new PlanTier(key, label, price));
            }
        }

        // Prefer the monthly tier, otherwise fall back to the first available one
        PlanTier defaultTier = null;
        Iterator<PlanTier> it = tiers.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            PlanTier candidate = it.next();
            if (Intrinsics.areEqual(candidate.getPeriodKey(), "month_price")) {
                defaultTier = candidate;
                break;
            }
        }
        // With no monthly price this takes the first tier in TIER_DEFS order, e.g. quarterly when
        // only quarter_price and year_price are set; it stays null when tiers is empty.
        if (defaultTier == null) {
            defaultTier = (PlanTier) CollectionsKt.firstOrNull(tiers);
        }
        // A zero or missing transfer or speed value is shown below as unlimited, not as 0.
        double transferGb = item.optDouble("transfer_enable", 0.0);
        double speedLimitMbps = item.optDouble("speed_limit", 0.0);
        int id = item.optInt("id");
        int sort = item.optInt("sort", 0);
        // A plan without tiers shows a dash as its price and an empty period label.
        String priceText = defaultTier != null ? defaultTier.getPriceText() : null;
        if (priceText == null) {
            priceText = "—";
        }
        String periodLabel = defaultTier != null ? defaultTier.getLabel() : null;
        if (periodLabel == null) {
            periodLabel = "";
        }
        // %.0f rounds to a whole number, e.g. 100.0 gives "100 GB" and 1.5 gives "2 GB".
        String traffic = transferGb > 0.0 ? String.format(Locale.CHINA, "%.0f GB", Arrays.copyOf(new Object[]{Double.valueOf(transferGb)}, 1)) : "不限";
        String speed = speedLimitMbps > 0.0 ? String.format(Locale.CHINA, "%.0f Mbps", Arrays.copyOf(new Object[]{Double.valueOf(speedLimitMbps)}, 1)) : "不限速";
        String optString = item.optString("content");
        Intrinsics.checkNotNullExpressionValue(optString, "optString(...)");
        List<String> parseFeatures = parseFeatures(optString);
        String periodKey = defaultTier != null ? defaultTier.getPeriodKey() : null;
        // A plan without tiers still reports month_price as its period key.
        return new Plan(id, sort, safeName, priceText, periodLabel, traffic, speed, parseFeatures, periodKey == null ? "month_price" : periodKey, tiers);
    }

    /**
     * Reduces free-text content to short feature lines. It splits on newlines, drops blank lines
     * and # headings, strips bullets and numbering, skips traffic and speed-limit lines, and caps
     * the result at six. Blank content returns the shared empty list.
     */
    private List<String> parseFeatures(String content) {
        if (StringsKt.isBlank(content)) {
            return EmptyList.INSTANCE;
        }
        ArrayList<String> cleaned = new ArrayList<>();

        List<String> parts = StringsKt.split(content, new String[]{"\n"}, false, 0);

        for (String part : parts) {
            String line = StringsKt.trim(part).toString();
            // Skip empty lines and headings
            if (line.length() == 0 || StringsKt.startsWith(line, "#", false)) {
                continue;
            }
            // Strip list bullets and leading numbering such as "1." or "1、"
            String stripped = StringsKt.trim(StringsKt.removePrefix(StringsKt.removePrefix(line, "- "), "* ")).toString();
            // Matches leading digits followed by "." or "、" and any spaces, so "- 1. Foo" ends up
            // as "Foo" once the bullet is removed.
            Pattern compile = Pattern.compile("^\\d+[.、]\\s*");
            Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
            Intrinsics.checkNotNullParameter(stripped, "input");
            String replaced = compile.matcher(stripped).replaceAll("");
            Intrinsics.checkNotNullExpressionValue(replaced, "replaceAll(...)");
            String feature = StringsKt.trim(replaced).toString();
            // Lines that open with the traffic or speed-limit labels are dropped; the Plan already
            // takes those values from transfer_enable and speed_limit.
            if (feature.length() == 0 || StringsKt.startsWith(feature, "流量：", false) || StringsKt.startsWith(feature, "速度限制：", false)) {
                continue;
            }
            cleaned.add(feature);
        }
        return CollectionsKt.take(cleaned, 6);
    }

    /**
     * Returns a new list that is empty when the fetched array holds no usable entries.
     */
    public final List<Plan> fromApi() {
        JSONArray arr = ApiClient.getArray("/guest/plan/fetch");
        ArrayList<Plan> list = new ArrayList<>();
        int len = arr.length();
        for (int i2 = 0; i2 < len; i2++) {
            JSONObject item = arr.optJSONObject(i2);
            // Non-object entries are skipped. show and sell default to true, so only an explicit
            // false removes a plan.
            if (item != null && item.optBoolean("show", true) && item.optBoolean("sell", true)) {
                list.add(INSTANCE.fromJson(item));
            }
        }
        // Sort by the plan's sort value, then by id
        Function1[] selectors = {PlanSortKey.INSTANCE, PlanIdKey.INSTANCE};
        // Compares by sort value and breaks ties by id, e.g. (sort 1, id 5), (sort 0, id 9), (sort
        // 1, id 2) come out as id 9, id 2, id 5.
        return CollectionsKt.sortedWith(list, ComparisonsKt.compareBy(selectors));
    }
}
