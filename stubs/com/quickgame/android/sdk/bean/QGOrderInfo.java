// Stand-in for the QuickGame SDK's order (billing service that can't be had here): keeps what it is given.
package com.quickgame.android.sdk.bean;

public class QGOrderInfo {
    private String orderSubject;
    private String productOrderId;
    private String extrasParams;
    private String goodsId;
    private float amount;
    private String suggestCurrency;
    private String skuType;

    public void setOrderSubject(String orderSubject) {
        this.orderSubject = orderSubject;
    }

    public void setProductOrderId(String productOrderId) {
        this.productOrderId = productOrderId;
    }

    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setSuggestCurrency(String suggestCurrency) {
        this.suggestCurrency = suggestCurrency;
    }

    public void setSkuType(String skuType) {
        this.skuType = skuType;
    }

    @Override
    public String toString() {
        return "order=" + productOrderId + " subject=" + orderSubject + " goodsId=" + goodsId + " amount=" + amount
                + " currency=" + suggestCurrency + " skuType=" + skuType + " extras=" + extrasParams;
    }
}
