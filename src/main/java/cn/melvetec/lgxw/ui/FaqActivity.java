/*
 * Shows a fixed list of question-and-answer pairs as tappable rows in a vertical list, with a back
 * button and inset handling on the page root. onCreate inflates one row per entry from the item
 * layout and fills in its texts. Each row gets a listener built from its answer view, the value 0
 * and its chevron icon.
 */
package cn.melvetec.lgxw.ui;

import androidx.appcompat.app.AppCompatActivity;
import app.feature.actions.ActionClickListener;
import app.feature.actions.InsetPadder;
import app.feature.actions.KeyValuePair;
import cn.melvetec.lgxw.R;
import listeners.ModeClickListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class FaqActivity extends AppCompatActivity {
    /**
     * The list order is the display order: onCreate walks it front to back and appends each row,
     * so the first pair ends up at the top. Keys are question texts and values are answer texts,
     * and the answers use \n for line breaks inside one TextView.
     */
    public final List<KeyValuePair> faqItems = CollectionsKt.listOf(
        new KeyValuePair(
            "安卓点击按钮没反应？",
            "1. 首次连接需要在系统弹窗里允许「VPN 连接」授权；\n" +
            "2. 若已拒绝，请到系统设置 → 应用 → 特殊权限 → VPN 中重新允许；\n" +
            "3. 部分机型需关闭电池优化，避免后台被系统冻结；\n" +
            "4. 仍然无效时请杀掉进程后重新打开 App。"
        ),
        new KeyValuePair(
            "连接成功但部分应用打不开？",
            "1. 先到「我的」确认套餐未到期、流量未用尽；\n" +
            "2. 切换「设置 → 路由模式」后重连；\n" +
            "3. 部分国产 ROM 会限制后台 VPN，请允许自启动并关闭电池优化。"
        ),
        new KeyValuePair(
            "连接后国内网站变慢？",
            "自动模式下国内域名走本地直连；若仍变慢，可在「设置 → 安全模式」关闭私密 DNS 后重连，或切换路由模式再试。"
        ),
        new KeyValuePair(
            "后缀名为(流量)的节点无法连接？",
            "后缀带「(流量)」的节点是流量重置专用节点，仅用于查询与重置流量，不提供代理转发，属于正常现象，请选择其他节点使用。"
        ),
        new KeyValuePair(
            "关于路由模式介绍",
            "自动模式：只代理规则内的流量，国内网站通过本地网络直连。由于依赖规则匹配，若遇到部分海外站点无法访问，请尝试切换模式。\n" +
            "全局模式：所有网络请求均通过代理服务器。\n" +
            "注意：开启后，国内应用（如抖音、小红书）的 IP 属地将显示为代理节点所在地，且国内网络的响应延迟可能会有所增加。"
        )
    );

    public static final int DEFAULT_INDEX = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.page_root), new InsetPadder(0, getResources().getDisplayMetrics().density));

        ImageView backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new ModeClickListener(7, this));

        LinearLayout list = findViewById(R.id.faq_list);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (KeyValuePair item : faqItems) {
            // attachToRoot is false, so inflate returns the row itself rather than the list. The
            // list's layout params still apply, and the row is attached by addView at the end of
            // each pass.
            View row = inflater.inflate(R.layout.item_faq, list, false);
            TextView question = row.findViewById(R.id.faq_question);
            TextView answer = row.findViewById(R.id.faq_answer);
            ImageView chevron = row.findViewById(R.id.faq_chevron);
            question.setText(item.question);
            answer.setText(item.answer);
            row.setOnClickListener(new ActionClickListener(answer, 0, chevron));
            list.addView(row);
        }
    }
}
