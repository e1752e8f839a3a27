package cn.m4399.operate;

/** The payment entry; this build only holds it. */
public class PayProvider {
}
