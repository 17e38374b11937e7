// Stand-in for the ChinaUMS unified pay SDK's UnifyPayRequest: the channel ("01" weixin, "02" ali_mini, "03" uac, as AliPay sets them) and the order data.
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
    public String payChannel;
    public String payData;
}
