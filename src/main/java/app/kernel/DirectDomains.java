/*
 * Fixed list of domain entries held as a raw List in the order written. Entries take two forms: a
 * leading-dot form such as .cn, and bare host names. The more specific .com.cn, .gov.cn and
 * .edu.cn entries appear next to .cn. Several bare names also sit under other bare names in the
 * list, and the list neither removes these overlaps nor sorts.
 */
package app.kernel;

import java.util.List;

import kotlin.collections.ArraysKt;

/**
 * 内置的直连域名清单。
 */
public abstract class DirectDomains {
    /**
     * The list is raw, so elements come out as Object and must be cast to String; the leading-dot
     * entries come first and are followed by the bare names.
     */
    public static final List DOMAINS = ArraysKt.asList(new String[]{".cn", ".com.cn", ".gov.cn", ".edu.cn", "baidu.com", "bdstatic.com", "bdimg.com", "baidubce.com", "sogou.com", "so.com", "360.com", "360.cn", "2345.com", "hao123.com", "sina.com", "sina.com.cn", "sinaimg.cn", "weibo.com", "weibo.cn", "sohu.com", "ifeng.com", "people.com.cn", "xinhuanet.com", "cctv.com", "chinadaily.com.cn", "thepaper.cn", "caixin.com", "jiemian.com", "toutiao.com", "pstatp.com", "snssdk.com", "byteimg.com", "bytedance.com", "zhihu.com", "zhimg.com", "douban.com", "tieba.baidu.com", "cnblogs.com", "csdn.net", "gitee.com", "jianshu.com", "segmentfault.com", "oschina.net", "51cto.com", "runoob.com", "ruanyifeng.com", "qq.com", "weixin.qq.com", "wechat.com", "weixin.com", "tencent.com", "qpic.cn", "qlogo.cn", "gtimg.cn", "myapp.com", "tencentcloud.com", "qcloud.com", "myqcloud.com", "weiyun.com", "qqmail.com", "douyin.com", "douyinvod.com", "amemv.com", "ixigua.com", "huoshan.com", "kuaishou.com", "kwaicdn.com", "kwai.com", "bilibili.com", "b23.tv", "hdslb.com", "bilibili.cn", "iqiyi.com", "iqiyipic.com", "youku.com", "tudou.com", "mgtv.com", "ximalaya.com", "qingting.fm", "lizhi.fm", "netease.com", "163.com", "126.com", "127.net", "netease.im", "qqmusic.com", "y.qq.com", "kugou.com", "kuwo.cn", "5sing.com", "xiaohongshu.com", "xhscdn.com", "jianshu.io", "taobao.com", "tmall.com", "tmall.hk", "alibaba.com", "alibabacloud.com", "alipay.com", "alipayobjects.com", "alicdn.com", "aliyun.com", "aliyuncs.com", "1688.com", "fliggy.com", "dingtalk.com", "aliyun-inc.com", "jd.com", "jd.hk", "jdcloud.com", "3.cn", "pinduoduo.com", "yangkeduo.com", "duoduo.com", "suningshop.com", "vip.com", "kaola.com", "meituan.com", "dianping.com", "meituan.net", "sankuai.com", "ele.me", "eleme.cn", "fengniao.com", "ctrip.com", "ctripcorp.com", "trip.com", "qunar.com", "tuniu.com", "12306.cn", "huoche.com", "didiglobal.com", "xiaojukeji.com", "didichuxing.com", "hellobike.com", "amap.com", "autonavi.com", "gaode.com", "ke.com", "lianjia.com", "anjuke.com", "58.com", "ganji.com", "zhuanzhuan.com", "dianpu.com", "mogu.com", "taobao.org", "xiaomi.com", "mi.com", "miui.com", "xiaomi.net", "mi-img.com", "huawei.com", "huaweicloud.com", "hicloud.com", "honor.com", "vmall.com", "oppo.com", "vivo.com", "realme.com", "oneplus.com", "meizu.com", "lenovo.com", "lenovomm.com", "zte.com.cn", "coolpad.com", "volcengine.com", "volces.com", "byteplus.com", "kingsoft.com", "wps.cn", "wps.com", "kdocs.cn", "xunlei.com", "thunder.com", "kuaipan.cn", "icbc.com.cn", "ccb.com", "abchina.com", "boc.cn", "bankofchina.com", "cmbchina.com", "cmbc.com.cn", "spdb.com.cn", "cebbank.com", "citicbank.com", "pingan.com", "pingan.com.cn", "pa18.com", "unionpay.com", "unionpaysecure.com", "95516.com", "aliloan.com", "jrmf.cn", "51credit.com", "rong360.com", "miyoushe.com", "mihoyo.com", "yuanshen.com", "bh3.com", "hoyolab.com", "hoyoverse.com", "taptap.cn", "taptap.com", "c-trip.cn", "larkoffice.com", "feishu.cn", "larksuite.com", "feishu.net", "dingtalk.net", "wondershare.com", "wondershare.cn", "youdao.com", "iciba.com", "dict.youdao.com", "iflytek.com", "xfyun.cn", "kuaidi100.com", "jiandaoyun.com", "zhipin.com", "kanzhun.com", "lagou.com", "51job.com", "zhaopin.com", "liepin.com", "juejin.cn", "infoq.cn", "v2ex.com"});
}
