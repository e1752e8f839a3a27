/*
 * Exercises the DLC apis through the SDK's invoke path. Without a signed-in player every DLC call
 * answers code 1. Once signed in, the catalogue lists items with prices, and queryDlc reports a
 * bought flag for each id. A purchase fails until BillingApi marks the item paid for the player's
 * uid. After that the purchase succeeds, fires onDlcPurchaseSuccess with price and name, and
 * queryDlc shows "1".
 */
package com.lanvelor.fnsdk.platform;

import android.app.Activity;

import cn.m4399.operate.provider.ProviderCenter;

import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.listener.FNEventManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.BillingApi;
import testsupport.AppRule;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DlcTest {
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void dlcNeedsASignedInPlayer() {
        Activity game = FNAdapter4399HeziTest.game();
        List<SsjjFNParams> init = FNAdapter4399HeziTest.start(game);
        // The DLC calls are made only after init has answered, so their code 1 reflects the
        // missing sign-in.
        AppRule.waitFor(() -> init.size() == 1);
        assertEquals(1, PlatformActionsTest.call(game, "4399hz_getAllDlcInfo")[0]);
        assertEquals(1, PlatformActionsTest.call(game, "4399hz_queryDlc", "skuIds", "dlc_skin")[0]);
        assertEquals(1, PlatformActionsTest.call(game, "4399hz_purchaseDlc", "skuId", "dlc_skin")[0]);
    }

    @Test
    public void catalogueStateAndPurchaseUnpaidThenPaid() throws Exception {
        Activity game = FNAdapter4399HeziTest.game();
        FNAdapter4399HeziTest.startAndSignIn(game, "frank");
        List<String> events = new ArrayList<>();
        FNEventManager.getInstance().addListener("onDlcPurchaseSuccess", (c, name, p) -> events.add(p.get("eventData")));

        // Index 2 of call's result is the params. The catalogue arrives as a JSON array string
        // under dlcInfoJsonStr.
        JSONArray all = new JSONArray(((SsjjFNParams) PlatformActionsTest.call(game, "4399hz_getAllDlcInfo")[2]).get("dlcInfoJsonStr"));
        JSONObject skin = all.getJSONObject(0);
        assertEquals("dlc_skin", skin.getString("skuId"));
        assertEquals("12.00", skin.getString("linePrice"));

        // skuIds joins several ids with '|'. Each id comes back as its own key, with "0" meaning
        // not bought.
        SsjjFNParams state = (SsjjFNParams) PlatformActionsTest.call(game, "4399hz_queryDlc", "skuIds", "dlc_skin|dlc_story")[2];
        assertEquals("0", state.get("dlc_skin"));
        assertEquals("0", state.get("dlc_story"));
        // An unpaid item fails with code 1 and a cancel message. An unknown sku such as "gone"
        // gets a delisted message.
        Object[] got = PlatformActionsTest.call(game, "4399hz_purchaseDlc", "skuId", "dlc_skin", "callbackInfo", "order-1");
        assertEquals(1, got[0]);
        assertEquals("DLC购买失败, 用户取消支付", got[1]);
        assertEquals("DLC购买失败, 商品已下架", PlatformActionsTest.call(game, "4399hz_purchaseDlc", "skuId", "gone")[1]);

        // markBought records the item as paid for the signed-in uid, so the next purchase of
        // dlc_skin answers 0.
        BillingApi.markBought(ProviderCenter.getInstance().getUserModel().uid, "dlc_skin");
        assertEquals(0, PlatformActionsTest.call(game, "4399hz_purchaseDlc", "skuId", "dlc_skin", "callbackInfo", "order-2")[0]);
        // The success event is awaited separately from the call's answer. Its eventData is the
        // JSON of price and goodsName.
        AppRule.waitFor(() -> events.size() == 1);
        assertEquals(new JSONObject().put("price", "6.00").put("goodsName", "限定皮肤").toString(), events.get(0));
        assertEquals("1", ((SsjjFNParams) PlatformActionsTest.call(game, "4399hz_queryDlc", "skuIds", "dlc_skin")[2]).get("dlc_skin"));
    }
}
