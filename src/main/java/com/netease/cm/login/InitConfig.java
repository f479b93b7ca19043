/*
 * Holds the product and key settings for the login and share SDKs, filled by fromMap from a map
 * whose keys are the field names. loginAvailable gates initialization on the three account fields.
 * createLoginConfigs and createShareConfigs turn each platform's credentials into SDK config
 * objects, adding a platform only when every field it needs is non-empty. The WeChat and QQ
 * credentials feed both lists, while the QQ union-id pair is used for login only.
 */
package com.netease.cm.login;

import android.text.TextUtils;

import com.netease.oauth.expose.AuthConfig;
import com.netease.oauth.expose.QQAuthConfig;
import com.netease.oauth.expose.QQUnionIdAuthConfig;
import com.netease.oauth.expose.SinaWeiboAuthConfig;
import com.netease.oauth.expose.WXAuthConfig;
import com.netease.share.base.ShareConfig;
import com.netease.share.qq.QqShareTarget;
import com.netease.share.platform.sina.SinaShareConfig;
import com.netease.share.platform.weixin.WeixinShareConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InitConfig {
	/**
	 * fromMap fills every declared field by its name, so renaming a field changes which map key
	 * sets it, and a field of another type changes which values it accepts.
	 */
	private String product;
	private String ursServerPubKey;
	private String ursClientPriKey;
	private String wechatAuthAppId;
	private String wechatAuthSecret;
	private String qqAuthAppKey;
	private String qqAuthSecret;
	private String qqUnionIdAuthAppKey;
	private String qqUnionIdAuthSecret;
	private String sinaWeiboAuthKey;
	private String sinaWeiboAuthSecret;
	private String sinaWeiboAuthRedirectUrl;

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getUrsServerPubKey() {
		return ursServerPubKey;
	}

	public void setUrsServerPubKey(String ursServerPubKey) {
		this.ursServerPubKey = ursServerPubKey;
	}

	public String getUrsClientPriKey() {
		return ursClientPriKey;
	}

	public void setUrsClientPriKey(String ursClientPriKey) {
		this.ursClientPriKey = ursClientPriKey;
	}

	public String getWechatAuthAppId() {
		return wechatAuthAppId;
	}

	public void setWechatAuthAppId(String wechatAuthAppId) {
		this.wechatAuthAppId = wechatAuthAppId;
	}

	public String getWechatAuthSecret() {
		return wechatAuthSecret;
	}

	public void setWechatAuthSecret(String wechatAuthSecret) {
		this.wechatAuthSecret = wechatAuthSecret;
	}

	public String getQqAuthAppKey() {
		return qqAuthAppKey;
	}

	public void setQqAuthAppKey(String qqAuthAppKey) {
		this.qqAuthAppKey = qqAuthAppKey;
	}

	public String getQqAuthSecret() {
		return qqAuthSecret;
	}

	public void setQqAuthSecret(String qqAuthSecret) {
		this.qqAuthSecret = qqAuthSecret;
	}

	public String getQqUnionIdAuthAppKey() {
		return qqUnionIdAuthAppKey;
	}

	public void setQqUnionIdAuthAppKey(String qqUnionIdAuthAppKey) {
		this.qqUnionIdAuthAppKey = qqUnionIdAuthAppKey;
	}

	public String getQqUnionIdAuthSecret() {
		return qqUnionIdAuthSecret;
	}

	public void setQqUnionIdAuthSecret(String qqUnionIdAuthSecret) {
		this.qqUnionIdAuthSecret = qqUnionIdAuthSecret;
	}

	public String getSinaWeiboAuthKey() {
		return sinaWeiboAuthKey;
	}

	public void setSinaWeiboAuthKey(String sinaWeiboAuthKey) {
		this.sinaWeiboAuthKey = sinaWeiboAuthKey;
	}

	public String getSinaWeiboAuthSecret() {
		return sinaWeiboAuthSecret;
	}

	public void setSinaWeiboAuthSecret(String sinaWeiboAuthSecret) {
		this.sinaWeiboAuthSecret = sinaWeiboAuthSecret;
	}

	public String getSinaWeiboAuthRedirectUrl() {
		return sinaWeiboAuthRedirectUrl;
	}

	public void setSinaWeiboAuthRedirectUrl(String sinaWeiboAuthRedirectUrl) {
		this.sinaWeiboAuthRedirectUrl = sinaWeiboAuthRedirectUrl;
	}

	AuthConfig[] createLoginConfigs() {
		// Capacity 4 matches the four platforms that may be added; if none qualify, the result is
		// a zero-length array.
		List<AuthConfig> list = new ArrayList<>(4);

		if (!TextUtils.isEmpty(wechatAuthAppId)
				&& !TextUtils.isEmpty(wechatAuthSecret)) {
			list.add(new WXAuthConfig(wechatAuthAppId, wechatAuthSecret));
		}

		if (!TextUtils.isEmpty(qqAuthAppKey)
				&& !TextUtils.isEmpty(qqAuthSecret)) {
			list.add(new QQAuthConfig(qqAuthAppKey, qqAuthSecret));
		}

		if (!TextUtils.isEmpty(qqUnionIdAuthAppKey)
				&& !TextUtils.isEmpty(qqUnionIdAuthSecret)) {
			list.add(new QQUnionIdAuthConfig(qqUnionIdAuthAppKey, qqUnionIdAuthSecret));
		}

		// Weibo login needs the key, the secret and the redirect URL; missing any one of them
		// skips the platform.
		if (!TextUtils.isEmpty(sinaWeiboAuthKey)
				&& !TextUtils.isEmpty(sinaWeiboAuthSecret)
				&& !TextUtils.isEmpty(sinaWeiboAuthRedirectUrl)) {
			list.add(new SinaWeiboAuthConfig(sinaWeiboAuthKey,
					sinaWeiboAuthSecret, sinaWeiboAuthRedirectUrl));
		}

		return list.toArray(new AuthConfig[0]);
	}

	ShareConfig[] createShareConfigs() {
		// At most three entries are added below, so the list never fills its capacity.
		List<ShareConfig> list = new ArrayList<>(5);

		if (!TextUtils.isEmpty(wechatAuthAppId)
				&& !TextUtils.isEmpty(wechatAuthSecret)) {
			list.add(new WeixinShareConfig(wechatAuthAppId, wechatAuthSecret));
		}

		if (!TextUtils.isEmpty(qqAuthAppKey)
				&& !TextUtils.isEmpty(qqAuthSecret)) {
			list.add(new QqShareTarget(qqAuthAppKey, qqAuthSecret));
		}

		// Weibo sharing checks only the key and redirect URL, so it is enabled even when the
		// secret is empty.
		if (!TextUtils.isEmpty(sinaWeiboAuthKey)
				&& !TextUtils.isEmpty(sinaWeiboAuthRedirectUrl)) {
				// replace by a empty, no ouath_secret
			list.add(new SinaShareConfig(sinaWeiboAuthKey, "", sinaWeiboAuthRedirectUrl));
		}

		return list.toArray(new ShareConfig[0]);
	}

	public boolean loginAvailable() {
		// TextUtils.isEmpty treats null and "" alike, so a map without any one of these keys gives
		// false, and initialize then reports FAIL.
		return !TextUtils.isEmpty(product) && !TextUtils.isEmpty(ursClientPriKey) && !TextUtils.isEmpty(ursServerPubKey);
	}

	@Override
	public String toString() {
		return "InitConfig{" +
				"product='" + product + '\'' +
				", ursServerPubKey='" + ursServerPubKey + '\'' +
				", ursClientPriKey='" + ursClientPriKey + '\'' +
				", wechatAuthAppId='" + wechatAuthAppId + '\'' +
				", wechatAuthSecret='" + wechatAuthSecret + '\'' +
				", qqAuthAppKey='" + qqAuthAppKey + '\'' +
				", qqAuthSecret='" + qqAuthSecret + '\'' +
				", qqUnionIdAuthAppKey='" + qqUnionIdAuthAppKey + '\'' +
				", qqUnionIdAuthSecret='" + qqUnionIdAuthSecret + '\'' +
				", sinaWeiboAuthKey='" + sinaWeiboAuthKey + '\'' +
				", sinaWeiboAuthSecret='" + sinaWeiboAuthSecret + '\'' +
				", sinaWeiboAuthRedirectUrl='" + sinaWeiboAuthRedirectUrl + '\'' +
				'}';
	}

	/**
	 * Takes the raw channel map; a null map gives null rather than an empty config.
	 */
	static InitConfig fromMap(Map kv) {
		if (kv == null) {
			return null;
		}

		InitConfig config = new InitConfig();

		try {

			// getDeclaredFields includes the private fields, and set is allowed on them because
			// the reflecting code is inside InitConfig itself.
			Field[] fields = InitConfig.class.getDeclaredFields();
			for (Field field : fields) {
				// A missing key gives null, so that field stays unset.
				Object value = kv.get(field.getName());

				// A value of another type, for example an Integer under product, makes set throw
				// IllegalArgumentException; the catch ends the loop, so fields not yet visited
				// stay null while earlier ones keep their values.
				field.set(config, value);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The config is returned even after a failure, possibly only partly filled.
		return config;
	}
}
