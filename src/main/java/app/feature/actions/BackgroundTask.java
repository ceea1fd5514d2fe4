/*
 * Runs one of two jobs, chosen by the constructor that built it. Job 0 sends a registration
 * request off the UI thread, saves the returned token, and posts either the next step or the error
 * to the AuthActivity's uiHandler. Job 1 builds the payment summary inside PaymentActivity's
 * contentLayout, adding Android views, so it has to run on the UI thread. The five Object fields
 * carry different values in each job, and the casts in run depend on taskType matching the
 * constructor that filled them. The payment job takes each amount, the period and the plan name
 * from the order or the detail object through fixed fallback orders. It then adds a summary card,
 * an optional notice, a payment-method card and one action button.
 */
package app.feature.actions;

import android.content.res.ColorStateList;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.auth.AppUtils;
import app.core.ApiClient;
import app.core.AppException;
import app.core.FormatUtils;
import cn.melvetec.lgxw.R;
import cn.melvetec.lgxw.ui.AuthActivity;
import cn.melvetec.lgxw.ui.PaymentActivity;

import androidx.core.content.ContextCompat;
import com.google.android.material.button.MaterialButton;

import java.util.List;

import app.databinding.PaymentBinding;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.text.StringsKt;

public final class BackgroundTask implements Runnable {

	// 0: register request, 1: render the payment page
	public final int taskType;

	/**
	 * The email for job 0; the PaymentActivity for job 1.
	 */
	public final Object emailOrActivity;

	/**
	 * The password for job 0; the order JSONObject for job 1, which may be null.
	 */
	public final Object passwordOrOrder;

	/**
	 * The email code for job 0; the order detail JSONObject for job 1, which may be null and is
	 * checked before each use.
	 */
	public final Object codeOrDetail;

	/**
	 * The invite code for job 0, which may be blank; the List of payment methods for job 1.
	 */
	public final Object inviteOrMethods;

	/**
	 * The AuthActivity for job 0; for job 1, the JSONArray of plans searched by id, which may be
	 * null.
	 */
	public final Object activityOrPlans;

	@Override // java.lang.Runnable
	public final void run() {
		switch (this.taskType) {
			case 0:
				int initialMode = AuthActivity.INITIAL_MODE;
				String email = (String) this.emailOrActivity;
				Intrinsics.checkNotNullParameter(email, "$email");
				String password = (String) this.passwordOrOrder;
				Intrinsics.checkNotNullParameter(password, "$pwd");
				AuthActivity authActivity = (AuthActivity) this.activityOrPlans;
				Intrinsics.checkNotNullParameter(authActivity, "this$0");
				// AuthClickListener runs this job on a new thread, so every result goes back
				// through this handler.
				Handler handler = authActivity.uiHandler;
				String emailCode = (String) this.codeOrDetail;
				Intrinsics.checkNotNullParameter(emailCode, "$emailCode");
				String inviteCode = (String) this.inviteOrMethods;
				Intrinsics.checkNotNullParameter(inviteCode, "$inviteCode");
				try {
					// Email and password are always sent; email_code is added only when email
					// verification is on, and invite_code only when it is not blank, so an empty
					// invite field leaves the key out.
					JSONObject body = new JSONObject().put("email", email).put("password", password);
					if (authActivity.emailVerifyEnabled) {
						body.put("email_code", emailCode);
					}
					if (!StringsKt.isBlank(inviteCode)) {
						body.put("invite_code", inviteCode);
					}
					// Only a JSONObject response is read; any other result leaves data null and
					// ends in the missing-token exception below.
					Object response = ApiClient.request("/passport/auth/register", "POST", body);
					JSONObject data = response instanceof JSONObject ? (JSONObject) response : null;
					String token;
					// The token comes from auth_data and falls back to the token key; org.json's
					// optString returns an empty string for a missing key, and the null checks
					// cover a null data object.
					if (data != null) {
						token = data.optString("auth_data");
					} else {
						token = null;
					}
					if (token == null) {
						token = "";
					}
					if (StringsKt.isBlank(token)) {
						String fallbackToken;
						if (data != null) {
							fallbackToken = data.optString("token");
						} else {
							fallbackToken = null;
						}
						token = fallbackToken == null ? "" : fallbackToken;
					}
					if (StringsKt.isBlank(token)) {
						// Thrown into the catch below, so a registration that returns no token
						// reaches the UI as an error, not as a success.
						throw new AppException("\u6ce8\u518c\u6210\u529f\u4f46\u672a\u53d6\u5f97\u767b\u5f55\u51ed\u8bc1\uff0c\u8bf7\u524d\u5f80\u767b\u5f55", 6, false, false);
					}
					// The token is saved with the email before the next step is posted, so that
					// step runs after the credentials are stored.
					AppUtils.saveToken(token, email);
					handler.post(new AuthStepTask(authActivity, 1));
				} catch (Exception exception) {
					// Every failure, network or parsing or the missing-token case, is posted to
					// the UI thread.
					handler.post(new AuthErrorPoster(authActivity, exception, 0));
				}
				return;
			default:
				int initialCode = PaymentActivity.initialCode;
				PaymentActivity paymentActivity = (PaymentActivity) this.emailOrActivity;
				Intrinsics.checkNotNullParameter(paymentActivity, "this$0");
				List methodList = (List) this.inviteOrMethods;
				Intrinsics.checkNotNullParameter(methodList, "$methodList");
				// Nothing is built for an activity that is finishing.
				if (!paymentActivity.isFinishing()) {
					// The progress indicator is hidden before the null-order check, so it also
					// goes away when the order failed to load.
					paymentActivity.setProgressVisible(false);
					JSONObject order = (JSONObject) this.passwordOrOrder;
					if (order == null) {
						AppUtils.showToast(paymentActivity, "\u8ba2\u5355\u4fe1\u606f\u52a0\u8f7d\u5931\u8d25", 0);
						return;
					}
					// The plan comes from the order and, failing that, from the detail.
					JSONObject plan = order.optJSONObject("plan");
					JSONObject detail = (JSONObject) this.codeOrDetail;
					if (plan == null) {
						if (detail != null) {
							plan = detail.optJSONObject("plan");
						} else {
							plan = null;
						}
					}
					// The total is read from the detail first and then from the order; balance,
					// discount and fee go the other way, order first, then detail. Each defaults
					// to 0.
					Double totalValue = PaymentActivity.firstDouble(detail, "total_amount");
					double planPrice = 0.0d;
					if (totalValue == null) {
						Double orderTotal = PaymentActivity.firstDouble(order, "total_amount");
						if (orderTotal == null) {
							orderTotal = Double.valueOf(0.0d);
						}
						totalValue = orderTotal;
					}
					double total = totalValue.doubleValue();
					Double balanceValue = PaymentActivity.firstDouble(order, "balance_amount");
					if (balanceValue == null) {
						balanceValue = PaymentActivity.firstDouble(detail, "balance_amount");
						if (balanceValue == null) {
							balanceValue = Double.valueOf(0.0d);
						}
					}
					double balance = balanceValue.doubleValue();
					Double discountValue = PaymentActivity.firstDouble(order, "discount_amount");
					if (discountValue == null) {
						discountValue = PaymentActivity.firstDouble(detail, "discount_amount");
						if (discountValue == null) {
							discountValue = Double.valueOf(0.0d);
						}
					}
					double discount = discountValue.doubleValue();
					// The fee tries handling_amount in the order, then in the detail, then the
					// keys handling_fee or fee in the order, then in the detail, and ends at 0.
					Double feeValue = PaymentActivity.firstDouble(order, "handling_amount");
					if (feeValue == null && (feeValue = PaymentActivity.firstDouble(detail, "handling_amount")) == null) {
						Double legacyFee = PaymentActivity.firstDouble(order, "handling_fee", "fee");
						if (legacyFee == null) {
							legacyFee = PaymentActivity.firstDouble(detail, "handling_fee", "fee");
							if (legacyFee != null) {
								feeValue = legacyFee;
							} else {
								feeValue = Double.valueOf(0.0d);
							}
						} else {
							feeValue = legacyFee;
						}
					}
					double fee = feeValue.doubleValue();
					int status = order.optInt("status", 0);
					// Status 1 or 3 counts as paid and shows the back button; any other status, 0
					// included when the key is missing, shows the payment-method section.
					boolean paid = status == 1 || status == 3;
					String detailPeriod;
					if (detail != null) {
						detailPeriod = detail.optString("period");
					} else {
						detailPeriod = null;
					}
					if (detailPeriod == null) {
						detailPeriod = "";
					}
					// The period comes from the detail unless it is blank there, in which case it
					// comes from the order.
					String period = StringsKt.isBlank(detailPeriod) ? order.optString("period") : detailPeriod;
					Intrinsics.checkNotNull(period);
					if (plan == null) {
						planPrice = 0.0d;
					} else {
						String priceKey;
						// Maps the period to the plan field holding its price; each known period
						// name maps to itself, "yearly" reads year_price as its label below is the
						// yearly one, and anything else, such as "monthly" or an empty period,
						// reads month_price.
						switch (period.hashCode()) {
							case -1995785529:
								if (!period.equals("year_price")) {
									priceKey = "month_price";
									break;
								} else {
									priceKey = "year_price";
									break;
								}
							case -1876671917:
								if (!period.equals("half_year_price")) {
									priceKey = "month_price";
									break;
								} else {
									priceKey = "half_year_price";
									break;
								}
							case -1159086019:
								if (!period.equals("onetime_price")) {
									priceKey = "month_price";
									break;
								} else {
									priceKey = "onetime_price";
									break;
								}
							case -432752039:
								if (!period.equals("reset_price")) {
									priceKey = "month_price";
									break;
								} else {
									priceKey = "reset_price";
									break;
								}
							case 1051481802:
								if (period.equals("month_price")) {
									priceKey = "month_price";
									break;
								}
								priceKey = "month_price";
								break;
							case -734561654:
								if (!period.equals("yearly")) {
									priceKey = "month_price";
									break;
								} else {
									priceKey = "year_price";
									break;
								}
							case 1465329306:
								if (!period.equals("two_year_price")) {
									priceKey = "month_price";
									break;
								} else {
									priceKey = "two_year_price";
									break;
								}
							case 951081992:
								if (!period.equals("three_year_price")) {
									priceKey = "month_price";
									break;
								} else {
									priceKey = "three_year_price";
									break;
								}
							case 1631454710:
								if (!period.equals("quarter_price")) {
									priceKey = "month_price";
									break;
								} else {
									priceKey = "quarter_price";
									break;
								}
							default:
								priceKey = "month_price";
								break;
						}
						planPrice = plan.optDouble(priceKey, 0.0d);
					}
					// A plan price that is not above zero is rebuilt as total plus balance: with a
					// missing price, total 20 and balance 10, the plan row shows 30. This test
					// also catches NaN.
					if (!(planPrice > 0.0d)) {
						planPrice = total + balance;
					}
					// The total is clamped after the fallback above, so that fallback uses the raw
					// value: total -5 with balance 10 gives a plan price of 5 and a shown total of
					// 0.
					if (total < 0.0d) {
						total = 0.0d;
					}
					// The name is looked up in order: the order's plan name, the detail's plan
					// name, the order's plan_name, the detail's plan_name, and finally the plan
					// id.
					JSONObject orderPlan = order.optJSONObject("plan");
					String name;
					if (orderPlan != null) {
						name = orderPlan.optString("name");
					} else {
						name = null;
					}
					if (name == null) {
						name = "";
					}
					if (StringsKt.isBlank(name)) {
						JSONObject detailPlan;
						if (detail != null && (detailPlan = detail.optJSONObject("plan")) != null) {
							name = detailPlan.optString("name");
						} else {
							name = null;
						}
						if (name == null) {
							name = "";
						}
					}
					if (StringsKt.isBlank(name)) {
						name = order.optString("plan_name");
						if (name == null) {
							name = "";
						}
					}
					if (StringsKt.isBlank(name)) {
						if (detail != null) {
							name = detail.optString("plan_name");
						} else {
							name = null;
						}
						if (name == null) {
							name = "";
						}
					}
					String planName = "";
					if (!StringsKt.isBlank(name)) {
						planName = name;
					} else {
						// Fall back to looking up the plan name by its id
						int planId;
						// The plan id comes from the order, then from the detail, and is -1 when
						// neither has one; a negative id skips the search.
						if (order.has("plan_id")) {
							planId = order.optInt("plan_id", -1);
						} else if (detail != null && detail.has("plan_id")) {
							planId = detail.optInt("plan_id", -1);
						} else {
							planId = -1;
						}
						if (planId >= 0) {
							JSONArray plans = (JSONArray) this.activityOrPlans;
							if (plans != null) {
								int length = plans.length();
								// The search stops at the first plan with a matching id, even if
								// that plan's name is empty.
								for (int index = 0; index < length; index++) {
									JSONObject planItem = plans.optJSONObject(index);
									if (planItem == null || planItem.optInt("id", -1) != planId) {
										continue;
									}
									String foundName = planItem.optString("name");
									if (foundName != null) {
										planName = foundName;
									}
									break;
								}
							}
						}
					}
					String periodLabel;
					// Known price keys and the words monthly and yearly get fixed labels; any
					// other period is shown as it is, and a blank period hides the period row
					// below.
					switch (period) {
						case "year_price":
							periodLabel = "\u5e74\u4ed8";
							break;
						case "half_year_price":
							periodLabel = "\u534a\u5e74\u4ed8";
							break;
						case "onetime_price":
							periodLabel = "\u4e00\u6b21\u6027";
							break;
						case "yearly":
							periodLabel = "\u5e74\u4ed8";
							break;
						case "reset_price":
							periodLabel = "\u6d41\u91cf\u91cd\u7f6e\u5305";
							break;
						case "month_price":
							periodLabel = "\u6708\u4ed8";
							break;
						case "monthly":
							periodLabel = "\u6708\u4ed8";
							break;
						case "quarter_price":
							periodLabel = "\u5b63\u4ed8";
							break;
						case "two_year_price":
							periodLabel = "\u4e24\u5e74\u4ed8";
							break;
						case "three_year_price":
							periodLabel = "\u4e09\u5e74\u4ed8";
							break;
						default:
							periodLabel = period;
							break;
					}
					PaymentBinding paymentBinding = paymentActivity.binding;
					if (paymentBinding == null) {
						Intrinsics.throwUninitializedPropertyAccessException("binding");
						throw null;
					}
					// The order section is a title followed by a card, both added to
					// binding.content; every later row goes into this card.
					TextView titleView = paymentActivity.createTextView("\u8ba2\u5355\u8be6\u60c5", 15.0f, 2131034956, true);
					titleView.setPadding(paymentActivity.dpToPx(6), paymentActivity.dpToPx(2), 0, paymentActivity.dpToPx(10));
					paymentBinding.content.addView(titleView);
					LinearLayout cardLayout = paymentActivity.createCardLayout();
					PaymentBinding paymentBinding2 = paymentActivity.binding;
					if (paymentBinding2 == null) {
						Intrinsics.throwUninitializedPropertyAccessException("binding");
						throw null;
					}
					paymentBinding2.content.addView(cardLayout);
					String rowLabel;
					// The first row is labelled with the plan name, or with a fixed label when no
					// name was found.
					if (!StringsKt.isBlank(planName)) {
						rowLabel = planName;
					} else {
						rowLabel = "\u8ba2\u5355\u91d1\u989d";
					}
					String formattedPlanPrice = FormatUtils.formatPriceYuan(planPrice);
					PaymentActivity.addInfoRow(paymentActivity, cardLayout, rowLabel, formattedPlanPrice, 0, 24);
					if (!StringsKt.isBlank(periodLabel)) {
						PaymentActivity.addInfoRow(paymentActivity, cardLayout, "\u4ed8\u6b3e\u5468\u671f", periodLabel, 0, 24);
					}
					// The discount, balance and fee rows appear only when their amount is above
					// zero; discount and balance are shown with a minus sign and the fee with a
					// plus sign.
					if (discount > 0.0d) {
						PaymentActivity.addInfoRow(paymentActivity, cardLayout, "\u4f18\u60e0\u6298\u6263", "-".concat(FormatUtils.formatPriceYuan(discount)), 2131034154, 8);
					}
					if (balance > 0.0d) {
						PaymentActivity.addInfoRow(paymentActivity, cardLayout, "\u4f59\u989d\u62b5\u6263", "-".concat(FormatUtils.formatPriceYuan(balance)), 2131034154, 8);
					}
					if (fee > 0.0d) {
						PaymentActivity.addInfoRow(paymentActivity, cardLayout, "\u624b\u7eed\u8d39", "+".concat(FormatUtils.formatPriceYuan(fee)), 2131034155, 8);
					}
					// A full-width divider 1 dp high with 12 dp above and below separates the rows
					// from the total.
					View divider = new View(paymentActivity);
					divider.setBackgroundColor(ContextCompat.getColor(paymentActivity, R.color.divider));
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, paymentActivity.dpToPx(1));
					layoutParams.topMargin = paymentActivity.dpToPx(12);
					layoutParams.bottomMargin = paymentActivity.dpToPx(12);
					cardLayout.addView(divider, layoutParams);
					LinearLayout totalRow = new LinearLayout(paymentActivity);
					totalRow.setOrientation(0);
					totalRow.setGravity(16);
					cardLayout.addView(totalRow, new LinearLayout.LayoutParams(-1, -2));
					TextView totalLabelView = paymentActivity.createTextView("\u603b\u8ba1", 15.0f, 2131034956, true);
					// Zero width with weight 1 makes the label take the free space, pushing the
					// total amount to the end of the row.
					LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, -2, 1.0f);
					totalRow.addView(totalLabelView, layoutParams2);
					TextView totalValueView = paymentActivity.createTextView(FormatUtils.formatPriceYuan(Double.valueOf(total)), 26.0f, 2131034151, true);
					totalRow.addView(totalValueView);
					TextView noticeView;
					// Only one notice is shown: the paid notice, or the balance notice when a
					// positive balance leaves a total of zero or less. An unpaid order with a
					// total above zero gets no notice.
					if (paid) {
						noticeView = paymentActivity.createTextView("\u8be5\u8ba2\u5355\u5df2\u652f\u4ed8\uff0c\u5957\u9910\u5df2\u5f00\u901a\u3002", 12.5f, 2131034154, false);
						noticeView.setPadding(0, paymentActivity.dpToPx(8), 0, 0);
						cardLayout.addView(noticeView);
					} else if (balance > 0.0d && total <= 0.0d) {
						noticeView = paymentActivity.createTextView("\u4f59\u989d\u5df2\u5168\u989d\u62b5\u6263\uff0c\u65e0\u9700\u518d\u4ed8\u6b3e\uff0c\u70b9\u4e0b\u65b9\u6309\u94ae\u5373\u53ef\u5f00\u901a\u3002", 12.5f, 2131034957, false);
						noticeView.setPadding(0, paymentActivity.dpToPx(8), 0, 0);
						noticeView.setLineSpacing(paymentActivity.dpToPx(3), 1.0f);
						cardLayout.addView(noticeView);
					}
					MaterialButton button;
					PaymentBinding buttonBinding;
					// A paid order gets a back button wired to PaymentClickListener action 1 and
					// has no payment-method section.
					if (paid) {
						MaterialButton materialButton = new MaterialButton(paymentActivity, null);
						materialButton.setText("\u8fd4\u56de");
						materialButton.setAllCaps(false);
						materialButton.setLetterSpacing(0.0f);
						materialButton.setTextSize(16.0f);
						materialButton.setTextColor(-1);
						materialButton.setInsetTop(0);
						materialButton.setInsetBottom(0);
						materialButton.setStateListAnimator(null);
						materialButton.setCornerRadius(paymentActivity.dpToPx(10));
						materialButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(paymentActivity, R.color.accent_blue)));
						LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, paymentActivity.dpToPx(52));
						layoutParams3.topMargin = paymentActivity.dpToPx(12);
						materialButton.setLayoutParams(layoutParams3);
						materialButton.setOnClickListener(new PaymentClickListener(paymentActivity, 1));
						PaymentBinding paymentBinding3 = paymentActivity.binding;
						if (paymentBinding3 == null) {
							Intrinsics.throwUninitializedPropertyAccessException("binding");
							throw null;
						}
						button = materialButton;
						buttonBinding = paymentBinding3;
					} else {
						PaymentBinding paymentBinding4 = paymentActivity.binding;
						if (paymentBinding4 == null) {
							Intrinsics.throwUninitializedPropertyAccessException("binding");
							throw null;
						}
						TextView methodTitleView = paymentActivity.createTextView("\u652f\u4ed8\u65b9\u5f0f", 15.0f, 2131034956, true);
						methodTitleView.setPadding(paymentActivity.dpToPx(6), paymentActivity.dpToPx(2), 0, paymentActivity.dpToPx(10));
						paymentBinding4.content.addView(methodTitleView);
						LinearLayout methodCardLayout = paymentActivity.createCardLayout();
						PaymentBinding paymentBinding5 = paymentActivity.binding;
						if (paymentBinding5 == null) {
							Intrinsics.throwUninitializedPropertyAccessException("binding");
							throw null;
						}
						paymentBinding5.content.addView(methodCardLayout);
						// The method card and the method list are stored on the activity before
						// renderMethods runs; methods is read back in the button check below.
						paymentActivity.methodGroup = methodCardLayout;
						paymentActivity.methods = methodList;
						// There are three cases: a total of zero or less shows the covered
						// message, an empty method list shows a no-methods message, and otherwise
						// the methods are rendered.
						if (total <= 0.0d) {
							TextView coveredView = paymentActivity.createTextView("\u4f59\u989d\u5df2\u5168\u989d\u62b5\u6263\uff0c\u65e0\u9700\u9009\u62e9\u652f\u4ed8\u65b9\u5f0f\u3002", 14.0f, 2131034957, false);
							coveredView.setPadding(0, paymentActivity.dpToPx(4), 0, paymentActivity.dpToPx(4));
							methodCardLayout.addView(coveredView);
						} else if (methodList.isEmpty()) {
							methodCardLayout.addView(paymentActivity.createTextView("\u6682\u65e0\u53ef\u7528\u7684\u652f\u4ed8\u65b9\u5f0f\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", 14.0f, 2131034957, false));
						} else {
							paymentActivity.renderMethods();
						}
						// The pay button is added when methods exist or nothing is left to pay.
						// With a total of 15 and no methods, the card message and a second message
						// below the card are shown, and no button is added.
						if (!paymentActivity.methods.isEmpty() || total <= 0.0d) {
							MaterialButton materialButton2 = new MaterialButton(paymentActivity, null);
							String buttonText;
							if (total <= 0.0d) {
								buttonText = "\u786e\u8ba4\u5f00\u901a\uff08\u4f59\u989d\u5df2\u62b5\u6263\uff09";
							} else {
								buttonText = "\u652f\u4ed8 ".concat(FormatUtils.formatPriceYuan(Double.valueOf(total)));
							}
							materialButton2.setText(buttonText);
							materialButton2.setAllCaps(false);
							materialButton2.setLetterSpacing(0.0f);
							materialButton2.setTextSize(16.0f);
							materialButton2.setTextColor(-1);
							materialButton2.setInsetTop(0);
							materialButton2.setInsetBottom(0);
							materialButton2.setStateListAnimator(null);
							materialButton2.setCornerRadius(paymentActivity.dpToPx(10));
							materialButton2.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(paymentActivity, R.color.accent_blue)));
							LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, paymentActivity.dpToPx(52));
							layoutParams4.topMargin = paymentActivity.dpToPx(12);
							materialButton2.setLayoutParams(layoutParams4);
							// Wired to PaymentClickListener action 2 and kept in payButton on the
							// activity.
							materialButton2.setOnClickListener(new PaymentClickListener(paymentActivity, 2));
							paymentActivity.payButton = materialButton2;
							PaymentBinding paymentBinding6 = paymentActivity.binding;
							if (paymentBinding6 == null) {
								Intrinsics.throwUninitializedPropertyAccessException("binding");
								throw null;
							}
							button = materialButton2;
							buttonBinding = paymentBinding6;
						} else {
							PaymentBinding paymentBinding7 = paymentActivity.binding;
							if (paymentBinding7 == null) {
								Intrinsics.throwUninitializedPropertyAccessException("binding");
								throw null;
							}
							TextView emptyView = paymentActivity.createTextView("\u5f53\u524d\u6ca1\u6709\u53ef\u7528\u652f\u4ed8\u65b9\u5f0f\uff0c\u8bf7\u7a0d\u540e\u5237\u65b0\u6216\u8054\u7cfb\u7ad9\u957f\u3002", 13.0f, 2131034957, false);
							emptyView.setPadding(paymentActivity.dpToPx(4), paymentActivity.dpToPx(14), paymentActivity.dpToPx(4), 0);
							paymentBinding7.content.addView(emptyView);
							return;
						}
					}
					// The chosen button is added here, after the cards, so it is the last view in
					// binding.content.
					buttonBinding.content.addView(button);
					return;
				}
				return;
		}
	}

	public BackgroundTask(PaymentActivity paymentActivity, JSONObject order, JSONObject detail, List methodList, JSONArray plans) {
		this.taskType = 1;
		this.emailOrActivity = paymentActivity;
		this.passwordOrOrder = order;
		this.codeOrDetail = detail;
		this.inviteOrMethods = methodList;
		this.activityOrPlans = plans;
	}

	public BackgroundTask(String email, String password, AuthActivity authActivity, String emailCode, String inviteCode) {
		this.taskType = 0;
		this.emailOrActivity = email;
		this.passwordOrOrder = password;
		this.activityOrPlans = authActivity;
		this.codeOrDetail = emailCode;
		this.inviteOrMethods = inviteCode;
	}
}
