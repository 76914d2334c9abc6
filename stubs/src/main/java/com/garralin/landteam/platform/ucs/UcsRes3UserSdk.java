// Stand-in for the GAC cloud platform's res3 directory SDK (com.garralin.landteam.platform): the user-centre SDK, answering for the user whose token the call carries.
package com.garralin.landteam.platform.ucs;

import com.alibaba.fastjson.JSONObject;
import com.garralin.landteam.gac.stub.GacStub;
import com.garralin.platform.gac.res3.sdk.core.Res3ServiceProvider;

public final class UcsRes3UserSdk {

    private static final Res3ServiceProvider SERVICE_PROVIDER = new Res3ServiceProvider();
    private static final EpaUserSelectRes3UserService EPA_USER_SELECT = new EpaUserSelectRes3UserService();

    private UcsRes3UserSdk() {
    }

    public static Res3ServiceProvider getRes3ServiceProvider() {
        return SERVICE_PROVIDER;
    }

    public static EpaUserSelectRes3UserService getEpaUserSelectRes3UserService() {
        return EPA_USER_SELECT;
    }

    public static class EpaUserSelectRes3UserService {

        /**
         * The user of the bearer token the request parameter provider gives; null without a provider or for
         * a client token. An unknown or expired token fails.
         */
        public EpaUserInfo getUserInfo() {
            JSONObject user = GacStub.authorize(SERVICE_PROVIDER);
            return user == null ? null
                    : new EpaUserInfo(user.getString("userId"), user.getString("userName"), user.getString("realName"));
        }
    }

    public static class EpaUserInfo {
        private final String userId;
        private final String userName;
        private final String realName;

        public EpaUserInfo(String userId, String userName, String realName) {
            this.userId = userId;
            this.userName = userName;
            this.realName = realName;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public String getRealName() {
            return realName;
        }
    }
}
