/*
 * Builds the device, app and user data that accompanies SDK requests. buildJson assembles a JSON
 * object of identifiers and versions, adding hardware and network details only once the user
 * agreement is no longer needed. getUid and buildUidParams close that object with a UID entry.
 * toParams packs the result into a request map, encrypted under env or as plain text under device.
 * init loads the channel, the udid, an optional device model override and the game version before
 * any of this is used.
 */
package cn.m4399.operate.provider;

import android.text.TextUtils;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.App;
import cn.m4399.operate.support.ChainedMap;
import cn.m4399.operate.support.Device;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.data.TimedDataSync;
import cn.m4399.operate.support.persist.PublicSetting;
import cn.m4399.operate.support.persist.SdkFileIO;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

class RequestParams {
    /**
     * Optional override file for the device model and version, read by loadDeviceModel.
     */
    private static final String CUSTOM_PATH = "/mnt/sdcard/model.json";

    private String screenResolution;
    private String deviceModel = Device.Model;
    private String deviceModelVersion = Device.SystemVersion;
    private String gameVersion = "";
    private long gameVersionCode = 0;
    private final NetworkTypeCache networkCache = new NetworkTypeCache();
    /**
     * Set from the first config response's env_encrypt flag through ProviderCenter.setEncrypted.
     */
    private boolean encrypted;
    private String customUid;

    final SysInfo sysInfo = new SysInfo();
    private final ChannelInfo channel = new ChannelInfo();
    /**
     * Two separate holders: udidProvider supplies the UDID field, while deviceIdProvider supplies
     * DEVICE_IDENTIFIER and getDeviceId.
     */
    private final UdidHolder udidProvider = new UdidHolder();
    private final UdidProvider deviceIdProvider = new UdidProvider();
    private final Encryptor encryptor = new Encryptor();

    /**
     * Returns the stringer with the object still open, so every caller must add its final keys and
     * call endObject.
     */
    private JSONStringer buildJson() throws JSONException {
        final ProviderCenter providerCenter = ProviderCenter.getInstance();

        final OperateConfig config = OperateCenter.getInstance().getConfig();
        final JSONStringer stringer = new JSONStringer().object()
                .key("DEVICE_IDENTIFIER").value(getDeviceId())
                .key("PLATFORM_TYPE").value("Android")
                .key("SDK_VERSION").value(ProviderCenter.getSdkVersion())
                .key("GAME_KEY").value(config == null ? "" : config.getGameKey())
                .key("GAME_VERSION").value(gameVersion)
                .key("GAME_VERSION_CODE").value(gameVersionCode)
                .key("BID").value(AlContext.appContext().getPackageName())
                .key("RUNTIME").value(App.runtime())
                .key("CANAL_IDENTIFIER").value(channel.getChannelCode())
                .key("UDID").value(udidProvider.getUdid())
                .key("DEBUG").value(config == null ? "" : String.valueOf(config.isDebugEnabled()))
                .key("VIP_INFO")
                .value(providerCenter.getUserModel() == null ? "" : providerCenter.getUserModel().vipInfo)
                .key("TEAM").value((providerCenter.getConfigModel() == null || providerCenter.getConfigModel().teamInfo == null)
                        ? ""
                        : providerCenter.getConfigModel().teamInfo.teamId);
        // SERVER_SERIAL is added only when the user has a non-empty server value.
        String serverSerial = providerCenter.getUserModel() == null ? "" : providerCenter.getUserModel().server;
        if (!TextUtils.isEmpty(serverSerial)) {
            stringer.key("SERVER_SERIAL").value(serverSerial);
        }
        // While agreement is still needed, only the basic identifiers above are sent, and the
        // device details below are withheld.
        if (providerCenter.needAgreement()) {
            return stringer;
        }
        stringer
                .key("SCREEN_RESOLUTION").value(getScreenResolution())
                .key("DEVICE_MODEL").value(deviceModel)
                .key("DEVICE_MODEL_VERSION").value(deviceModelVersion)
                .key("SYSTEM_VERSION").value(Device.SystemVersion)
                .key("GAME_BOX_VERSION").value(App.gameBoxVersionNameCache())
                .key("NETWORK_TYPE").value(networkCache.get());

        // The public setting overrides the sysInfo default; an empty result leaves the field out.
        String mockSm = PublicSetting.get(ProviderCenter.MOCK_SM_KEY, sysInfo.getMockSmDefault());
        if (!TextUtils.isEmpty(mockSm)) {
            stringer.key("DEVICE_IDENTIFIER_SM").value(mockSm);
        }
        return stringer;
    }

    private String buildUidJson(String uid) {
        try {
            // On a JSON error the caller gets the literal {} instead of an exception.
            return buildJson().key("UID").value(uid).endObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "{}";
    }

    private String getScreenResolution() {
        if (screenResolution == null) {
            // Computed once and cached; a 1080 by 2340 screen gives 1080*2340, and later display
            // changes are not picked up.
            screenResolution = Res.screenWidth() + "*" + Res.screenHeight();
        }
        return screenResolution;
    }

    String getChannel() {
        return channel.getChannelCode();
    }

    void setUdid(String udid) {
        udidProvider.save(udid);
    }

    void setCustomUid(String customUid) {
        this.customUid = customUid;
    }

    String getUid() {
        // Cloud builds with a custom uid return that raw string instead of JSON, so buildParams
        // then sends it unchanged under device or env.
        if (getConfig() != null && getConfig().isForCloud() && !TextUtils.isEmpty(customUid)) {
            return customUid;
        }

        UserModel user = ProviderCenter.getInstance().getUserModel();
        // A missing user or uid becomes an empty UID value.
        final String uid = user == null || user.uid == null ? "" : user.uid;
        return buildUidJson(uid);
    }

    String getDeviceId() {
        return deviceIdProvider.getUdid();
    }

    String getDeviceModel() {
        return deviceModel;
    }

    void init() {
        // Device info is set up here only once agreement is no longer needed; otherwise
        // ProviderCenter.initOperate runs it later.
        if (!ProviderCenter.getInstance().needAgreement()) {
            sysInfo.init();
        }
        channel.init();
        udidProvider.init();

        loadDeviceModel();

        gameVersion = App.versionName();
        gameVersionCode = App.versionCode();
        // Logging getUid builds the whole param JSON as a side effect.
        ProviderCenter.LOG.v("DeviceProvider had init: {0}", getUid());
    }

    OperateConfig getConfig() {
        return OperateCenter.getInstance().getConfig();
    }

    void loadDeviceModel() {
        // A missing, inaccessible or empty file leaves the Device defaults in place.
        if (!SdkFileIO.accessible(CUSTOM_PATH)) {
            return;
        }
        String model = SdkFileIO.read(CUSTOM_PATH);
        if (TextUtils.isEmpty(model)) {
            return;
        }
        try {
            // Tabs and line breaks are stripped before parsing. A missing model keeps the current
            // value, while a missing version becomes empty.
            JSONObject json = new JSONObject(model.replaceAll("[\r\n\t]", ""));
            deviceModel = json.optString("model", deviceModel);
            deviceModelVersion = json.optString("version", "");
        } catch (JSONException e) {
            ProviderCenter.LOG.v(e.getMessage(), e);
        }
    }

    String getUdid() {
        return udidProvider.getUdid();
    }

    ChainedMap<String, String> buildUidParams(String uid) {
        return toParams(buildUidJson(uid));
    }

    String getEncryptedUid() {
        // Empty when encryption is off; otherwise it is the encrypted form of getUid's output.
        return encrypted ? encryptor.encrypt(getUid()) : "";
    }

    String buildAppInfoJson() {
        final OperateConfig config = OperateCenter.getInstance().getConfig();
        try {
            // Unlike buildJson, it sends only app-level fields with no device or user data; this
            // string is the body of the first config request.
            return new JSONStringer().object()
                    .key("SDK_VERSION").value(ProviderCenter.getSdkVersion())
                    .key("GAME_KEY").value(config == null ? "" : config.getGameKey())
                    .key("GAME_VERSION").value(gameVersion)
                    .key("GAME_VERSION_CODE").value(gameVersionCode)
                    .key("BID").value(AlContext.appContext().getPackageName())
                    .key("RUNTIME").value(App.runtime())
                    .key("CANAL_IDENTIFIER").value(channel.getChannelCode())
                    .endObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "{}";
    }

    ChainedMap<String, String> buildParams() {
        return toParams(getUid());
    }

    private ChainedMap<String, String> toParams(String json) {
        final ChainedMap<String, String> params = new ChainedMap<>();
        // When encryption is on but encryptor.encrypt returns null, the plain JSON goes under
        // device instead, so the map always holds one of the two keys.
        if (encrypted) {
            String encrypt = encryptor.encrypt(json);
            if (encrypt != null) {
                params.put("env", encrypt);
            } else {
                params.put("device", json);
            }
        } else {
            params.put("device", json);
        }

        return params;
    }

    void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    static class NetworkTypeCache extends TimedDataSync<String> {
        public NetworkTypeCache() {
            // 60 * 1000L is 60 000 milliseconds, the period handed to TimedDataSync along with
            // fetch.
            super(60 * 1000L);
        }

        @Override
        protected String fetch() {
            return Device.networkType();
        }
    }
}
