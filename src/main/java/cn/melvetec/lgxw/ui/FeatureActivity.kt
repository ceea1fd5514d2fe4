/*
 * Builds one of several account feature screens (daily check-in, order list, invite, settings,
 * ticket list, new ticket, agent application, password change) inside a single activity, picking
 * the screen from a type string in the launching intent. onCreate dispatches on that type. Some
 * branches assemble forms at once from the shared view factories (cards, rows, inputs, buttons),
 * which all append to binding.content. Others show the progress bar and start work on a background
 * thread through runInBackground, while postToMain lets such work run code on the main thread. The
 * order list keeps its data, plan-name lookup, search query and container view in fields so it can
 * be re-rendered and reloaded on resume.
 */
package cn.melvetec.lgxw.ui

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import app.auth.AppUtils
import app.core.FormatUtils
import app.core.SiteConfig
import app.feature.actions.FunctionClickListener
import app.feature.actions.BlockRunnable
import app.feature.actions.CheckInClickListener
import app.feature.actions.ConfirmClickListener
import app.feature.actions.EmptyCallback
import app.feature.actions.FeatureActionHandler
import app.feature.actions.FeatureInsetsListener
import app.feature.actions.FormSubmitCallback
import app.feature.actions.NoOpLayoutAction
import app.feature.actions.OrderLoadAction
import app.feature.actions.OrderPaymentAction
import app.feature.actions.SafeModeAction
import app.feature.actions.TicketDetailCallback
import androidx.appcompat.app.AppCompatActivity
import cn.melvetec.lgxw.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.databinding.PaymentBinding
import androidx.core.view.WindowCompat
import kotlin.jvm.internal.Ref
import listeners.ModeClickListener
import listeners.SearchTextWatcher
import app.kernel.TaskRunnable
import toggle.CheckedChangeListener
import android.widget.Switch as SafeModeSwitch
import java.util.Date
import java.util.Locale
import org.json.JSONArray

class FeatureActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any helper runs; every view factory here appends to
     * binding.content, so calling one before inflation throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: PaymentBinding
    /**
     * Bound to the main looper, so blocks posted through postToMain run on the UI thread whichever
     * thread posts them.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Read by renderOrders; it starts as an empty array, so rendering before any data arrives
     * shows the "no order records" empty state.
     */
    var orders = JSONArray()
    /**
     * Maps plan_id to a display name; renderOrders uses it both for the search filter and as the
     * first choice for each card's title.
     */
    val planNames = HashMap<Int, String>()
    @Volatile
    var busy = false
    /**
     * True while an update check is running; the check action skips a second tap, and
     * UpdateCheckTask clears it when the check fails.
     */
    @JvmField
    @Volatile
    var checkingUpdate = false
    /**
     * Set by loadOrders; onResume reloads orders only when this is non-null, that is, only after
     * the orders screen has been built.
     */
    var ordersView: LinearLayout? = null
    /**
     * Current search text; a blank value disables filtering in renderOrders.
     */
    var query = ""
    /**
     * Empty when the intent carries no type, which sends onCreate to its fallback card.
     */
    var type = ""
    /**
     * onResume also runs right after the first onCreate; this flag skips that call so the orders
     * load already started by loadOrders is not started twice.
     */
    var skipFirstResume = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        binding = PaymentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // orEmpty turns a missing extra into "", which matches no branch below and reaches the
        // else card.
        type = intent.getStringExtra(EXTRA_TYPE).orEmpty()
        // A missing or blank title extra falls back to a fixed default title.
        val title = intent.getStringExtra(EXTRA_TITLE).orEmpty().ifBlank { "NOVA" }
        binding.title.text = title
        // The top and bottom bars each get their own insets listener instance, told apart by the
        // second argument.
        ViewCompat.setOnApplyWindowInsetsListener(binding.topBar, FeatureInsetsListener(this, 0))
        ViewCompat.setOnApplyWindowInsetsListener(binding.bottomBar, FeatureInsetsListener(this, 1))
        binding.back.setOnClickListener(ModeClickListener(7, this))
        SiteConfig.runOrDefer(EmptyCallback.INSTANCE)
        // Each branch either builds its form right away or shows the progress bar and hands a
        // FeatureActionHandler to runInBackground; an unknown type gets a single card saying there
        // is nothing to show.
        when (type) {
            TYPE_CHECKIN -> checkIn()
            TYPE_ORDERS -> loadOrders()
            TYPE_INVITE -> loadInvite()
            TYPE_SETTINGS -> loadSettings()
            TYPE_TICKETS -> {
                // The spinner is made visible before the thread starts, so it is already showing
                // while the ticket list loads.
                showLoading(true)
                runInBackground(FeatureActionHandler(this, 21))
            }
            TYPE_TICKET_NEW -> loadTicketNew()
            TYPE_AGENT -> {
                showHint("填写推广渠道和预计用户量，提交后站长会主动联系你，通过后可获得更高分成。")
                // addFilledCard runs the builder on the card before attaching it, then returns it
                // so the fields below can be added to it.
                val agentFields = addFilledCard(NoOpLayoutAction.INSTANCE_0)
                agentFields.addView(makeText("推广渠道", 13f, R.color.colorTextPrimary, true))
                val channel = multiLineInput(1, "如：TG 频道 / 博客 / 视频号")
                agentFields.addView(channel, fieldParams())
                val scaleLabel = makeText("预计月用户量", 13f, R.color.colorTextPrimary, true)
                scaleLabel.setPadding(0, dp(16), 0, 0)
                agentFields.addView(scaleLabel)
                val scale = multiLineInput(1, "如：50 人 / 月")
                agentFields.addView(scale, fieldParams())
                val contactLabel = makeText("联系方式 / 备注", 13f, R.color.colorTextPrimary, true)
                contactLabel.setPadding(0, dp(16), 0, 0)
                agentFields.addView(contactLabel)
                val contact = multiLineInput(2, "TG 账号、微信或其它联系方式")
                agentFields.addView(contact, fieldParams())
                // The callback receives the three EditText views, not their text, so it reads
                // whatever the user has typed when the button is tapped; the button goes below the
                // card because addPrimaryButton appends to the content container.
                addPrimaryButton("提交代理申请", FormSubmitCallback(channel, scale, contact, this, 0))
            }
            TYPE_PASSWORD -> {
                val fields = addFilledCard(NoOpLayoutAction.INSTANCE_1)
                // Replaces the 16dp padding that addFilledCard set, giving the password form more
                // vertical room.
                fields.setPadding(dp(18), dp(26), dp(18), dp(26))
                val oldPw = passwordInput("原密码")
                // Each field has a fixed 56dp height and a 14dp gap below it; the last field has
                // no bottom margin.
                fields.addView(oldPw, LinearLayout.LayoutParams(-1, dp(56)).apply { bottomMargin = dp(14) })
                val newPw = passwordInput("新密码")
                fields.addView(newPw, LinearLayout.LayoutParams(-1, dp(56)).apply { bottomMargin = dp(14) })
                val rePw = passwordInput("确认新密码")
                fields.addView(rePw, LinearLayout.LayoutParams(-1, dp(56)))
                // Same callback class as the agent form, built with a different final argument and
                // the three password fields.
                addPrimaryButton("保存更改", FormSubmitCallback(oldPw, newPw, rePw, this, 1))
            }
            else -> addFilledCard(SafeModeAction(this, "暂无可展示的内容"))
        }
    }

    override fun onResume() {
        super.onResume()
        // The first resume follows onCreate, which has already started any load it needs, so it
        // only clears the flag.
        if (skipFirstResume) {
            skipFirstResume = false
            return
        }
        // Returning to the orders screen, for example after leaving it to pay, reloads the list
        // into the same container.
        if (type == TYPE_ORDERS) {
            val v = ordersView
            if (v != null) {
                showLoading(true)
                runInBackground(OrderLoadAction(this, v, 2))
            }
        }
    }

    fun showLoading(v: Boolean) {
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        binding.progress.visibility = if (v) View.VISIBLE else View.GONE
    }

    // === 本页通用：卡片 / 行 / 按钮 ===

    fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    /** Same as dp, under the name the insets listeners use. */
    fun dpToPx(v: Int) = dp(v)

    /**
     * Treats both a real null and the literal text "null", which org.json's optString returns for
     * a JSON null, as an empty string.
     */
    fun clean(v: String?) = if (v == null || v == "null") "" else v

    /**
     * runCatching covers a package lookup failure, and the elvis also covers a null versionName;
     * either case falls back to the fixed version string.
     */
    fun appVersion(): String =
        runCatching { packageManager.getPackageInfo(packageName, 0).versionName }.getOrNull() ?: "1.1.0"

    fun showMessage(msg: String) = AppUtils.showToast(this, msg, Toast.LENGTH_SHORT)

    /** Same toast as showMessage, under the name the other screens use. */
    fun showToast(msg: String) = showMessage(msg)

    /**
     * A blank value shows a "nothing to copy" toast and leaves the clipboard untouched; otherwise
     * the value is copied as plain text and the given message is shown.
     */
    fun copyText(value: String, message: String) {
        if (value.isBlank()) {
            showMessage("暂无可复制的内容")
            return
        }
        val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("nova", value))
        showMessage(message)
    }

    /**
     * Each call starts a new, unpooled thread; the action is wrapped in a TaskRunnable together
     * with this activity rather than run directly.
     */
    fun runInBackground(action: () -> Unit) {
        Thread(TaskRunnable(action, 5, this)).start()
    }

    fun postToMain(action: () -> Unit) {
        // The block is wrapped in a BlockRunnable and queued on the main-thread handler, so it
        // runs after work already queued there.
        handler.post(BlockRunnable(action, 0))
    }

    /**
     * The message sits inside a ScrollView so long text can scroll inside the dialog; the positive
     * button has no listener, and an AlertDialog button dismisses the dialog on its own.
     */
    fun showInfoDialog(title: String, message: String) {
        val body = makeText(message, 13f, R.color.colorTextPrimary, false)
        body.setLineSpacing(dp(6).toFloat(), 1f)
        body.setPadding(dp(20), dp(12), dp(20), dp(12))
        val container = ScrollView(this)
        container.addView(body)
        val builder = MaterialAlertDialogBuilder(this)
        builder.setTitle(title)
        builder.setView(container)
        builder.setPositiveButton("知道了", null)
        AppUtils.setupDialogStyle(builder.show())
    }

    /**
     * Inflates a custom input layout instead of using the builder's title and message, and hides
     * the second field unless showSecondField is true. The confirm listener receives both fields,
     * the dialog and onConfirm, so it can read the inputs when tapped.
     */
    fun showInputDialog(
        title: String,
        message: String,
        hint: String,
        showSecondField: Boolean,
        confirmText: String,
        onConfirm: (String, String) -> Unit
    ) {
        val view = layoutInflater.inflate(R.layout.dialog_input, null)
        val titleView = view.findViewById<TextView>(R.id.dialog_title)!!
        val messageView = view.findViewById<TextView>(R.id.dialog_desc)!!
        val input = view.findViewById<EditText>(R.id.dialog_edit)!!
        val secondInput = view.findViewById<EditText>(R.id.dialog_edit_extra)!!
        val cancel = view.findViewById<TextView>(R.id.dialog_cancel)!!
        val confirm = view.findViewById<TextView>(R.id.dialog_confirm)!!
        titleView.text = title
        messageView.text = message
        input.hint = hint
        confirm.text = confirmText
        secondInput.visibility = if (showSecondField) View.VISIBLE else View.GONE
        val builder = MaterialAlertDialogBuilder(this)
        builder.setView(view)
        val dialog = builder.create()
        // Cancel gets a ModeClickListener built with the dialog, so the dialog is created first
        // and then wired.
        cancel.setOnClickListener(ModeClickListener(6, dialog))
        confirm.setOnClickListener(ConfirmClickListener(input, secondInput, dialog, onConfirm))
        // Window background and size are set after show() so they apply to the window the dialog
        // is actually using.
        dialog.show()
        AppUtils.setupDialogStyle(dialog)
        val dialogWindow = dialog.window
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_dialog))
            // Width is 90% of the screen and height wraps its content (-2); on a 1080px-wide
            // screen the dialog is 972px wide.
            dialogWindow.setLayout((resources.displayMetrics.widthPixels * 0.9f).toInt(), -2)
        }
    }

    /**
     * Attaches an empty card to the content container at once and returns it; addRow calls this
     * for every row, so each row sits in its own card.
     */
    fun addCard(): LinearLayout {
        val card = LinearLayout(this)
        card.orientation = LinearLayout.VERTICAL
        card.background = ContextCompat.getDrawable(this, R.drawable.bg_card)
        card.setPadding(dp(10), dp(4), dp(10), dp(4))
        val lp = LinearLayout.LayoutParams(-1, -2)
        lp.bottomMargin = dp(16)
        card.layoutParams = lp
        binding.content.addView(card)
        return card
    }

    /**
     * Unlike addCard, the builder fills the card before it is attached, and the padding and bottom
     * margin are larger.
     */
    fun addFilledCard(build: (LinearLayout) -> Unit): LinearLayout {
        val card = LinearLayout(this)
        card.orientation = LinearLayout.VERTICAL
        card.background = ContextCompat.getDrawable(this, R.drawable.bg_card)
        card.setPadding(dp(16), dp(16), dp(16), dp(16))
        val lp = LinearLayout.LayoutParams(-1, -2)
        lp.bottomMargin = dp(14)
        card.layoutParams = lp
        build(card)
        binding.content.addView(card)
        return card
    }

    fun addDivider(card: LinearLayout) {
        // An empty card gets no divider, so a divider only ever separates content already in the
        // card from what is added next.
        if (card.childCount == 0) return
        // Night mode is read from the current configuration; the divider is a translucent dark
        // line in day mode and a translucent light line at night.
        val day = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) !=
            Configuration.UI_MODE_NIGHT_YES
        val divider = View(this)
        divider.setBackgroundColor(if (day) 0x14000000 else 0x33FFFFFF)
        val lp = LinearLayout.LayoutParams(-1, dp(1))
        lp.marginStart = dp(58)
        card.addView(divider, lp)
    }

    /**
     * Builds one tappable row (icon box, title and optional summary, trailing arrow) in a fresh
     * card. The click lambda is wrapped in FunctionClickListener, and the danger flag recolors both
     * the title and the icon background.
     */
    fun addRow(icon: Int, title: String, summary: String?, danger: Boolean, click: () -> Unit) {
        val card = addCard()
        addDivider(card)
        val row = LinearLayout(this)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.setPadding(dp(6), dp(14), dp(6), dp(14))
        row.isClickable = true
        row.setOnClickListener(FunctionClickListener(click, 1))
        card.addView(row, LinearLayout.LayoutParams(-1, -2))
        row.addView(iconBox(icon, danger))
        val texts = LinearLayout(this)
        texts.orientation = LinearLayout.VERTICAL
        // Zero width with weight 1 lets the text column take whatever space the icon box and arrow
        // leave.
        val tlp = LinearLayout.LayoutParams(0, -2, 1f)
        tlp.marginStart = dp(14)
        texts.layoutParams = tlp
        row.addView(texts)
        texts.addView(makeText(title, 16f, if (danger) R.color.colorPrimary else R.color.colorTextPrimary, false))
        // A null or blank summary adds no second line, so the row has only the title.
        if (summary != null && !summary.isBlank()) {
            val sub = makeText(summary, 13f, R.color.colorTextSecondary, false)
            sub.setPadding(0, dp(5), 0, 0)
            texts.addView(sub)
        }
        val arrow = makeText("›", 20f, R.color.colorTextHint, false)
        arrow.setPadding(dp(8), 0, dp(6), 0)
        row.addView(arrow)
    }

    /**
     * The color passed to makeText is replaced straight away, so the header is finally drawn in
     * tabActive.
     */
    fun addSectionHeader(title: String) {
        val label = makeText(title, 13.5f, R.color.colorTextSecondary, true)
        label.setTextColor(ContextCompat.getColor(this, R.color.tabActive))
        label.setPadding(dp(6), dp(20), 0, dp(9))
        binding.content.addView(label)
    }

    /**
     * A fixed 40dp box with a centered 20dp icon. Only non-danger icons are tinted, using SRC_IN
     * with a day color or a night color picked from the image's configuration; danger icons keep
     * their own colors on the primary background.
     */
    fun iconBox(icon: Int, danger: Boolean): FrameLayout {
        val box = FrameLayout(this)
        box.background = ContextCompat.getDrawable(
            this, if (danger) R.drawable.bg_icon_primary else R.drawable.bg_icon_neutral
        )
        val image = ImageView(this)
        image.setImageResource(icon)
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        if (!danger) {
            val day = (image.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) !=
                Configuration.UI_MODE_NIGHT_YES
            image.setColorFilter(
                PorterDuffColorFilter(if (day) 0xFF3A6EA5.toInt() else 0xFF7FB2E5.toInt(), PorterDuff.Mode.SRC_IN)
            )
        }
        box.addView(image, FrameLayout.LayoutParams(dp(20), dp(20), Gravity.CENTER))
        box.layoutParams = LinearLayout.LayoutParams(dp(40), dp(40))
        return box
    }

    /**
     * A weighted column of a small label over a large bold value; weight 1 with zero width lets
     * several of these share a row equally.
     */
    fun labelValueColumn(label: String, value: String): LinearLayout {
        val col = LinearLayout(this)
        col.orientation = LinearLayout.VERTICAL
        col.layoutParams = LinearLayout.LayoutParams(0, -2, 1f)
        col.addView(makeText(label, 13f, R.color.colorTextSecondary, false))
        val v = makeText(value, 20f, R.color.colorTextPrimary, true)
        v.setPadding(0, dp(8), 0, 0)
        col.addView(v)
        return col
    }

    /**
     * Full-width, line-spaced secondary text appended to the content container with the same 14dp
     * bottom gap as the cards.
     */
    fun showHint(text: String) {
        val hint = makeText(text, 13f, R.color.colorTextSecondary, false)
        hint.setLineSpacing(dp(4).toFloat(), 1f)
        val lp = LinearLayout.LayoutParams(-1, -2)
        lp.bottomMargin = dp(14)
        hint.layoutParams = lp
        binding.content.addView(hint)
    }

    /**
     * Adds to the given container instead of binding.content, which lets renderOrders put the
     * empty state inside the orders list.
     */
    fun addEmptyState(container: LinearLayout, text: String) {
        val card = LinearLayout(this)
        card.orientation = LinearLayout.VERTICAL
        card.background = ContextCompat.getDrawable(this, R.drawable.bg_card)
        card.setPadding(dp(16), dp(30), dp(16), dp(30))
        val lp = LinearLayout.LayoutParams(-1, -2)
        lp.bottomMargin = dp(14)
        card.layoutParams = lp
        val t = makeText(text, 14f, R.color.colorTextSecondary, false)
        t.gravity = Gravity.CENTER
        card.addView(t)
        container.addView(card)
    }

    /**
     * Returns new params on every call, so each field gets its own 8dp top margin object.
     */
    fun fieldParams(): LinearLayout.LayoutParams {
        val lp = LinearLayout.LayoutParams(-1, -2)
        lp.topMargin = dp(8)
        return lp
    }

    fun multiLineInput(lines: Int, hint: String): EditText {
        val field = EditText(this)
        field.hint = hint
        field.background = ContextCompat.getDrawable(this, R.drawable.bg_input)
        field.setPadding(dp(14), dp(12), dp(14), dp(12))
        field.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary))
        field.setHintTextColor(ContextCompat.getColor(this, R.color.colorTextHint))
        field.textSize = 14f
        field.minLines = lines
        field.maxLines = if (lines > 1) 6 else 1
        field.inputType = if (lines > 1)
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        else InputType.TYPE_CLASS_TEXT
        field.gravity = if (lines > 1) Gravity.TOP or Gravity.START else Gravity.CENTER_VERTICAL
        return field
    }

    /**
     * The 44dp start padding leaves room for the 18dp icon plus its 12dp drawable padding.
     * setBounds is needed because setCompoundDrawables draws drawables at their current bounds and
     * does not use their intrinsic size.
     */
    fun passwordInput(hint: String): EditText {
        val field = EditText(this)
        field.hint = hint
        field.background = ContextCompat.getDrawable(this, R.drawable.bg_password_input)
        field.setPadding(dp(44), 0, dp(14), 0)
        field.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary))
        field.setHintTextColor(ContextCompat.getColor(this, R.color.colorTextHint))
        field.textSize = 15f
        field.setSingleLine(true)
        field.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        val icon = ContextCompat.getDrawable(this, R.drawable.ic_password)
        icon?.setBounds(0, 0, dp(18), dp(18))
        field.setCompoundDrawables(icon, null, null, null)
        field.compoundDrawablePadding = dp(12)
        return field
    }

    /**
     * Appends a full-width 50dp accent button to the content container, so it appears under
     * whatever was added last; the click lambda is wrapped in FunctionClickListener.
     */
    fun addPrimaryButton(text: String, click: () -> Unit) {
        val button = MaterialButton(this, null)
        button.text = text
        button.setTextColor(-1)
        button.textSize = 15f
        button.isAllCaps = false
        button.letterSpacing = 0f
        button.insetTop = 0
        button.insetBottom = 0
        button.stateListAnimator = null
        button.cornerRadius = dp(10)
        button.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorAccent)))
        val lp = LinearLayout.LayoutParams(-1, dp(50))
        lp.topMargin = dp(6)
        lp.bottomMargin = dp(4)
        button.layoutParams = lp
        button.setOnClickListener(FunctionClickListener(click, 0))
        binding.content.addView(button)
    }

    /**
     * Unlike addPrimaryButton, this returns the button without attaching it; the caller places it
     * and sets its layout params.
     */
    fun iconButton(text: String, color: Int, icon: Int, click: () -> Unit): MaterialButton {
        val button = MaterialButton(this, null)
        button.text = text
        button.textSize = 14f
        button.isAllCaps = false
        button.letterSpacing = 0f
        button.insetTop = 0
        button.insetBottom = 0
        button.stateListAnimator = null
        button.cornerRadius = dp(22)
        button.icon = ContextCompat.getDrawable(this, icon)
        button.iconSize = dp(15)
        button.iconGravity = MaterialButton.ICON_GRAVITY_TEXT_START
        button.iconPadding = dp(6)
        button.iconTint = ColorStateList.valueOf(-1)
        button.setTextColor(-1)
        button.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, color)))
        button.setPadding(dp(16), 0, dp(16), 0)
        button.setOnClickListener(FunctionClickListener(click, 3))
        return button
    }

    fun clearContent() {
        binding.content.removeAllViews()
    }

    /**
     * The size is in sp, so it follows the user's font scale; includeFontPadding is turned off to
     * keep spacing tight.
     */
    fun makeText(text: String, size: Float, color: Int, bold: Boolean): TextView {
        val t = TextView(this)
        t.text = text
        t.setTextColor(ContextCompat.getColor(this, color))
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        t.includeFontPadding = false
        if (bold) t.typeface = Typeface.DEFAULT_BOLD
        return t
    }

    /**
     * The token comes from memory first, then from the stored preference through
     * AppUtils.decryptToken. The decoded result, or null when it is blank, is written back to
     * AppUtils.authToken. Without a token the login prompt is shown with no network call;
     * otherwise the spinner shows and the check is started on a background thread.
     */
    fun checkIn() {
        clearContent()
        var token = AppUtils.authToken
        if (token == null || token.isBlank()) {
            // Restore the cached token from the stored preference
            val prefs = AppUtils.prefs
            if (prefs != null) {
                val stored = prefs.getString("token", null)
                if (stored != null) {
                    token = AppUtils.decryptToken(stored)
                    if (token == null || token.isBlank()) token = null
                    AppUtils.authToken = token
                } else {
                    token = null
                }
            } else {
                token = null
            }
        }
        if (token == null || token.isBlank()) {
            showCheckIn(false, 0, login = true)
            return
        }
        showLoading(true)
        runInBackground(FeatureActionHandler(this, 5))
    }

    /**
     * Does not clear the content itself; checkIn clears it before any path leads here. The
     * centered column holds the icon and texts, while the button row and the rule text are
     * appended straight to binding.content below it.
     */
    fun showCheckIn(
        done: Boolean,
        days: Int,
        error: String? = null,
        login: Boolean = false,
        hasPlan: Boolean = true,
        hint: String = ""
    ) {
        val content = LinearLayout(this)
        content.orientation = LinearLayout.VERTICAL
        content.gravity = Gravity.CENTER_HORIZONTAL
        content.setPadding(dp(28), dp(74), dp(28), dp(10))
        binding.content.addView(content)
        val icon = ImageView(this)
        icon.setImageResource(
            if (!hasPlan) R.drawable.ic_password
            else if (done) R.drawable.ic_checkin_on else R.drawable.ic_checkin_off
        )
        if (!hasPlan) icon.setColorFilter(ContextCompat.getColor(this, R.color.colorTextHint))
        // The icon is largest once checked in: 92dp without a plan, 150dp when done, 108dp
        // otherwise.
        val iconSize = dp(if (!hasPlan) 92 else if (done) 150 else 108)
        content.addView(icon, LinearLayout.LayoutParams(iconSize, iconSize))
        val title = makeText(
            when {
                login -> "登录后即可签到"
                error != null -> "暂时无法读取签到状态"
                !hasPlan -> "暂不可签到"
                done -> "今日已签到，明天再来吧！"
                else -> "您今天还未签到哦~"
            },
            22f,
            if (done) R.color.colorTextPrimary else R.color.colorTextSecondary,
            true
        )
        title.gravity = Gravity.CENTER
        title.setLineSpacing(dp(6).toFloat(), 1f)
        title.setPadding(0, dp(if (done) 40 else 26), 0, 0)
        content.addView(title, LinearLayout.LayoutParams(-1, -2))
        val text = makeText(
            when {
                login -> "每天签到可领取 1GB 流量"
                error != null -> error
                // A blank hint falls back to the default "buy a plan first" message.
                !hasPlan -> if (hint.isBlank()) "请先购买套餐后再签到" else hint
                done -> "已连续签到 $days 天"
                else -> "签到即可获得 1GB 流量"
            },
            14f,
            R.color.colorTextSecondary,
            false
        )
        text.gravity = Gravity.CENTER
        text.setPadding(0, dp(18), 0, 0)
        content.addView(text, LinearLayout.LayoutParams(-1, -2))
        // For example, done false, hasPlan false, no login and no error leaves the condition
        // false, so a user without a plan gets no button.
        if (!done && (login || error != null || hasPlan)) {
            val row = LinearLayout(this)
            row.orientation = LinearLayout.HORIZONTAL
            row.gravity = Gravity.CENTER
            val rowLp = LinearLayout.LayoutParams(-2, dp(46))
            rowLp.gravity = Gravity.CENTER_HORIZONTAL
            rowLp.topMargin = dp(30)
            row.layoutParams = rowLp
            binding.content.addView(row)
            val button = MaterialButton(this, null)
            // The label follows the same priority: login, then retry on error, then check in.
            button.text = if (login) "去登录" else if (error != null) "重试" else "签到"
            button.isAllCaps = false
            button.letterSpacing = 0f
            button.textSize = 15f
            button.setTextColor(-1)
            button.insetTop = 0
            button.insetBottom = 0
            button.stateListAnimator = null
            button.cornerRadius = dp(24)
            button.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorAccent)))
            button.setPadding(dp(36), 0, dp(36), 0)
            // The listener gets the login and error flags, so one click listener class covers all
            // three button modes.
            button.setOnClickListener(CheckInClickListener(login, this, error))
            row.addView(button)
        }
        val rule = makeText(
            "已购套餐且未过期可签到\n每日 1GB；连续签到满 3 天\n当天额外再送 2GB，以此类推",
            12f,
            R.color.colorTextHint,
            false
        )
        rule.gravity = Gravity.CENTER
        rule.setPadding(dp(26), dp(30), dp(26), 0)
        val ruleLp = LinearLayout.LayoutParams(-1, -2)
        binding.content.addView(rule, ruleLp)
    }

    /**
     * Rebuilds the screen as a search bar above an empty container. The container is stored in
     * ordersView before the load starts, so the background action and later onResume reloads both
     * target the same view.
     */
    fun loadOrders() {
        clearContent()
        val search = LinearLayout(this)
        search.orientation = LinearLayout.HORIZONTAL
        search.gravity = Gravity.CENTER_VERTICAL
        search.background = ContextCompat.getDrawable(this, R.drawable.bg_search)
        search.setPadding(dp(14), dp(12), dp(14), dp(12))
        val searchLp = LinearLayout.LayoutParams(-1, dp(50))
        searchLp.bottomMargin = dp(14)
        search.layoutParams = searchLp
        val icon = ImageView(this)
        icon.setImageResource(R.drawable.ic_search)
        icon.scaleType = ImageView.ScaleType.FIT_CENTER
        search.addView(icon, LinearLayout.LayoutParams(dp(20), dp(20)))
        val field = EditText(this)
        field.hint = "搜索"
        field.background = null
        field.setPadding(dp(10), 0, 0, 0)
        field.textSize = 15f
        field.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary))
        field.setHintTextColor(ContextCompat.getColor(this, R.color.colorTextHint))
        field.setSingleLine(true)
        field.imeOptions = EditorInfo.IME_ACTION_SEARCH
        // The watcher receives this activity, so it can reach the query and the orders list on
        // each text change.
        field.addTextChangedListener(SearchTextWatcher(this, 2))
        search.addView(field, LinearLayout.LayoutParams(0, -2, 1f))
        binding.content.addView(search)
        val container = LinearLayout(this)
        container.orientation = LinearLayout.VERTICAL
        ordersView = container
        binding.content.addView(container)
        val view = ordersView
        if (view != null) {
            showLoading(true)
            runInBackground(OrderLoadAction(this, view, 2))
        }
    }

    /**
     * Clears the container and rebuilds one card per order, skipping non-object entries and
     * entries that fail the search. shown counts only the cards built, and the empty-state choice
     * at the end depends on it.
     */
    fun renderOrders(container: LinearLayout) {
        container.removeAllViews()
        var shown = 0
        for (i in 0 until orders.length()) {
            val order = orders.optJSONObject(i) ?: continue
            if (!query.isBlank()) {
                // The keyword is lowercased with Locale.CHINA; the plan name is lowercased the
                // same way, while the trade number is compared as-is.
                val keyword = query.lowercase(Locale.CHINA)
                // Search uses only planNames, so an order whose name exists only in its embedded
                // plan object cannot be matched by plan name.
                val plan = planNames[order.optInt("plan_id")].orEmpty()
                val trade = clean(order.optString("trade_no"))
                if (!plan.lowercase(Locale.CHINA).contains(keyword) && !trade.contains(keyword)) continue
            }
            val card = LinearLayout(this)
            card.orientation = LinearLayout.VERTICAL
            card.background = ContextCompat.getDrawable(this, R.drawable.bg_card)
            card.setPadding(dp(18), dp(18), dp(18), dp(18))
            val lp = LinearLayout.LayoutParams(-1, -2)
            lp.bottomMargin = dp(14)
            card.layoutParams = lp
            container.addView(card)
            val planId = order.optInt("plan_id")
            // Name lookup order: planNames, then the embedded plan.name, then a generated label;
            // for example plan_id 7 with neither gives "套餐 #7".
            var planName = planNames[planId]
            if (planName == null) planName = clean(order.optJSONObject("plan")?.optString("name"))
            if (planName.isBlank()) planName = "套餐 #$planId"
            card.addView(makeText(planName, 17f, R.color.colorTextPrimary, true))
            addInfoRow(card, "订单号", clean(order.optString("trade_no")), R.color.colorTextPrimary)
            // created_at is read as seconds and multiplied by 1000 for Date; zero, negative or
            // missing shows a dash.
            val time = order.optLong("created_at")
            addInfoRow(
                card,
                "创建时间",
                if (time <= 0) "—" else FormatUtils.dateTimeFormatter.get()!!.format(Date(time * 1000)),
                R.color.colorTextPrimary
            )
            val periodKey = order.optString("period")
            // Known period keys map to labels; a blank key is shown as one-time, and any other key
            // is shown unchanged.
            val period = when (periodKey) {
                "reset_price" -> "流量重置包"
                "month_price" -> "月付"
                "quarter_price" -> "季付"
                "half_year_price" -> "半年付"
                "year_price" -> "年付"
                "two_year_price" -> "两年付"
                "three_year_price" -> "三年付"
                "onetime_price" -> "一次性"
                else -> if (periodKey.isBlank()) "一次性" else periodKey
            }
            addInfoRow(card, "周期", period, R.color.colorTextPrimary)
            // A missing total_amount is formatted as 0.0.
            addInfoRow(card, "金额", FormatUtils.formatPriceYuan(order.optDouble("total_amount", 0.0)), R.color.colorTextPrimary)
            val status = order.optInt("status")
            // Unlisted status codes show as unknown; pending is warning-colored, codes 1 and 3
            // success-colored, all others secondary.
            val statusText = when (status) {
                0 -> "待支付"
                1 -> "开通中"
                2 -> "已取消"
                3 -> "已完成"
                4 -> "已退款"
                else -> "未知"
            }
            val statusColor = when (status) {
                0 -> R.color.colorWarning
                1, 3 -> R.color.colorSuccess
                else -> R.color.colorTextSecondary
            }
            addInfoRow(card, "状态", statusText, statusColor)
            // Only pending orders (status 0) get cancel and pay buttons, which share the row
            // equally; each action receives this order's JSON object.
            if (status == 0) {
                val row = LinearLayout(this)
                row.orientation = LinearLayout.HORIZONTAL
                row.gravity = Gravity.CENTER_VERTICAL
                val rowLp = LinearLayout.LayoutParams(-1, -2)
                rowLp.topMargin = dp(16)
                row.layoutParams = rowLp
                card.addView(row)
                val cancel = iconButton("取消订单", R.color.colorPrimary, R.drawable.ic_cancel, OrderPaymentAction(this, order, 0))
                row.addView(cancel, LinearLayout.LayoutParams(0, dp(44), 1f).apply { marginEnd = dp(10) })
                val pay = iconButton("支付", R.color.colorAccent, R.drawable.ic_payment, OrderPaymentAction(this, order, 1))
                row.addView(pay, LinearLayout.LayoutParams(0, dp(44), 1f))
            }
            shown++
        }
        // If orders exist but none matched, a "no matching orders" card is shown; an empty array
        // gives "no order records"; when cards were shown, nothing is added.
        if (shown == 0 && orders.length() > 0) addEmptyState(container, "没有匹配的订单")
        else if (orders.length() == 0) addEmptyState(container, "还没有订单记录")
    }

    /**
     * The label wraps its text while the value takes the remaining width and is right-aligned, so
     * values line up along the card's end edge.
     */
    fun addInfoRow(card: LinearLayout, label: String, value: String, color: Int) {
        val row = LinearLayout(this)
        row.orientation = LinearLayout.HORIZONTAL
        val lp = LinearLayout.LayoutParams(-1, -2)
        lp.topMargin = dp(12)
        row.layoutParams = lp
        row.addView(makeText(label, 14f, R.color.colorTextSecondary, false), LinearLayout.LayoutParams(-2, -2))
        val valueView = makeText(value, 14f, color, false)
        valueView.gravity = Gravity.END
        valueView.textAlignment = View.TEXT_ALIGNMENT_VIEW_END
        val valueLp = LinearLayout.LayoutParams(0, -2, 1f)
        valueLp.marginStart = dp(12)
        row.addView(valueView, valueLp)
        card.addView(row)
    }

    /**
     * Unlike checkIn and loadOrders this does not clear the content; it only shows the spinner and
     * starts the background load.
     */
    fun loadInvite() {
        showLoading(true)
        runInBackground(FeatureActionHandler(this, 9))
    }

    fun loadSettings() {
        addSectionHeader("通用")
        addRow(R.drawable.ic_language, "语言", "中文（中国）", false, FeatureActionHandler(this, 11))
        // With no prefs or no stored value the mode defaults to 2, which is shown as "always
        // dark"; 1 is "always light" and any other value "follow system".
        val mode = AppUtils.cachePrefs?.getInt("night_mode", 2) ?: 2
        addRow(
            R.drawable.ic_night_mode,
            "暗黑模式",
            when (mode) {
                1 -> "总是明亮模式"
                2 -> "总是暗黑模式"
                else -> "跟随系统"
            },
            false,
            FeatureActionHandler(this, 12)
        )
        addSectionHeader("连接设置")
        // A blank stored route falls back to the same default label as a missing one.
        val route = AppUtils.cachePrefs?.getString("route_mode", "自动模式").orEmpty()
        addRow(R.drawable.ic_route_mode, "路由模式", if (route.isBlank()) "自动模式" else route, false, FeatureActionHandler(this, 13))
        val holder = Ref.ObjectRef<TextView>()
        // The subtitle is chosen once here from the stored flag, which defaults to true (encrypted
        // DNS).
        val safeEnabled = AppUtils.cachePrefs?.getBoolean("safe_mode", true) ?: true
        val subtitle = if (safeEnabled) {
            "DNS 走节点加密解析（DoH）"
        } else {
            "DNS 走节点普通解析（UDP），速度更快"
        }
        val safeMode = AppUtils.cachePrefs?.getBoolean("safe_mode", true) ?: true
        // The toggle action is created with the holder before the holder's status view is set; it
        // only sees that view after the assignment below.
        val toggleClick = SafeModeAction(holder, this)
        val card = addCard()
        addDivider(card)
        val safeModeSwitch = SafeModeSwitch(this)
        safeModeSwitch.isChecked = safeMode
        val row = LinearLayout(this)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.setPadding(dp(6), dp(10), dp(10), dp(10))
        row.isClickable = true
        // Tapping anywhere on the row hands the switch to ModeClickListener, not just tapping the
        // switch itself.
        row.setOnClickListener(ModeClickListener(5, safeModeSwitch))
        card.addView(row, LinearLayout.LayoutParams(-1, -2))
        row.addView(iconBox(R.drawable.ic_safe_mode, false))
        val texts = LinearLayout(this)
        texts.orientation = LinearLayout.VERTICAL
        val tlp = LinearLayout.LayoutParams(0, -2, 1f)
        tlp.marginStart = dp(14)
        texts.layoutParams = tlp
        row.addView(texts)
        texts.addView(makeText("安全模式", 16f, R.color.colorTextPrimary, false))
        val status = makeText(subtitle, 13f, R.color.colorTextSecondary, false)
        status.setPadding(0, dp(5), 0, 0)
        texts.addView(status)
        // The listener is attached after isChecked was set, so setting the stored value does not
        // fire the toggle action.
        safeModeSwitch.setOnCheckedChangeListener(CheckedChangeListener(1, toggleClick))
        row.addView(safeModeSwitch)
        // The toggle action updates this subtitle through the shared holder
        holder.element = status
        addSectionHeader("更新与支持")
        addRow(
            R.drawable.ic_update_check,
            "检查更新",
            "当前版本: ${appVersion()}",
            false,
            FeatureActionHandler(this, 14)
        )
        addRow(R.drawable.ic_terms, "服务条款", null, false, FeatureActionHandler(this, 15))
        addRow(R.drawable.ic_privacy_policy, "隐私政策", null, false, FeatureActionHandler(this, 16))
        addRow(R.drawable.ic_about, "关于", null, false, FeatureActionHandler(this, 17))
        addRow(R.drawable.ic_menu_help, "常见问题", null, false) { startActivity(Intent(this, FaqActivity::class.java)) }
        addSectionHeader("账户管理")
        addRow(R.drawable.ic_password, "重置密码", null, false, FeatureActionHandler(this, 18))
        addRow(R.drawable.ic_logout, "退出登录", null, true, FeatureActionHandler(this, 10))
        // The footer shows the same version text as the update row, followed by
        // SiteConfig.buildTag.
        val footer = makeText(
            "NOVA ${appVersion()} · ${SiteConfig.buildTag}",
            12f,
            R.color.colorTextHint,
            false
        )
        footer.gravity = Gravity.CENTER
        footer.setPadding(0, dp(18), 0, dp(6))
        binding.content.addView(footer, LinearLayout.LayoutParams(-1, -2))
    }

    /**
     * Clears the content and replaces the bar title, so it can rebuild the screen even when called
     * on a screen that was opened with another type.
     */
    fun loadTicketNew() {
        clearContent()
        binding.title.text = "提交工单"
        showHint("遇到连接、支付或账号问题，提交后站长会尽快回复。")
        val form = addFilledCard(NoOpLayoutAction.INSTANCE_2)
        form.addView(makeText("工单标题", 13f, R.color.colorTextPrimary, true))
        val subject = multiLineInput(1, "一句话描述问题，如：订阅链接无法导入")
        form.addView(subject, fieldParams())
        val detailLabel = makeText("问题详情", 13f, R.color.colorTextPrimary, true)
        detailLabel.setPadding(0, dp(16), 0, 0)
        form.addView(detailLabel)
        val detail = multiLineInput(4, "补充设备型号、报错截图里的文字等信息")
        form.addView(detail, fieldParams())
        // The callback receives the subject and detail fields, not their text, so it reads them
        // when tapped.
        addPrimaryButton("提交工单", TicketDetailCallback(subject, detail, this))
    }

    /**
     * Intent extra keys and the type values onCreate matches; a type with no branch gets the
     * fallback card.
     */
    companion object {
        /** Placeholder constant the Java actions read when they reach this class's statics. */
        const val NONE = 0

        private const val EXTRA_TYPE = "extra_type"

        private const val EXTRA_TITLE = "extra_title"

        private const val TYPE_INVITE = "invite"

        private const val TYPE_TICKETS = "tickets"

        private const val TYPE_TICKET_NEW = "ticket_new"

        private const val TYPE_ORDERS = "orders"

        private const val TYPE_CHECKIN = "checkin"

        private const val TYPE_SETTINGS = "settings"

        private const val TYPE_PASSWORD = "password"

        private const val TYPE_AGENT = "agent"
    }
}
