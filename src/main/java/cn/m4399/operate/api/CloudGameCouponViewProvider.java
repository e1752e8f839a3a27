package cn.m4399.operate.api;

/** Coupons of a cloud game; ProviderCenter only holds it. */
public class CloudGameCouponViewProvider {
}
