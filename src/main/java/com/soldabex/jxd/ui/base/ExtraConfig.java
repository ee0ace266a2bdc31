/*
 * Constants shared between screens: a default page size, string keys for Intent extras, request
 * codes for startActivityForResult and broadcast action names. The sender and the receiver must
 * use the same constant. For example, BorrowDetailActivity reads its Borrow from the BORROW key
 * and routes onActivityResult on REQUEST_CODE_FOR_LOGIN and REQUEST_CODE_FOR_RECHARGE.
 */
package com.soldabex.jxd.ui.base;

public class ExtraConfig {
    public static final int DEFAULT_PAGE_COUNT = 20;

    /**
     * Keys for Intent extras. The value stored under each key is whatever the sending screen puts
     * there, such as the Parcelable Borrow that is read with getParcelableExtra under BORROW.
     */
    public static class IntentExtraKey {
        public static final String ACCOUNT_OBJ = "account";
        public static final String BANK_OBJ = "bank";
        public static final String BUNDEDBANKCARD = "bundedbankcard_obj";
        public static final String CITY_OBJ = "city";
        public static final String PROVINCE_OBJ = "province";
        public static final String BORROW = "borrow";
        public static final String BORROW_ID = "borrow_id";
        public static final String RECHARGE_URL = "recharge_url";
        public static final String BALANCE = "balance";
        /**
         * BorrowDetailActivity sets this extra to true when it starts LoginActivity for a result.
         */
        public static final String REQUEST_LOGIN_FOR_RESULT = "login_for_result";
        public static final String AUTO_BIDDING_OBJ = "auto_bidding";
        public static final String CREDIT_LEVEL_OBJS = "credit_level_objs";

        public static final String HYBIRD_TARGET = "hybird_target";
        public static final String HYBIRD_TARGET_URL = "hybird_target_url";

        public static final String CALLBANKACCOUNTAUTH = "accountauth";

        public static final String BULLETIN_OBJ = "bulletin_obj";
    }

    /**
     * Request codes passed to startActivityForResult and compared in onActivityResult to tell
     * which launched screen is returning.
     */
    public static class RequestCode {
        public static final int REQUEST_CODE_FOR_LOGIN = 1;
        public static final int REQUEST_CODE_FOR_REGISTER = 2;
        public static final int REQUEST_CODE_CHOOSE_PROVINCE = 3;
        public static final int REQUEST_CODE_CHOOSE_CITY = 4;
        public static final int REQUEST_CODE_CHOOSE_BANK = 5;
        public static final int REQUEST_CODE_FOR_WITHDRAW = 6;
        public static final int REQUEST_CODE_FOR_RECHARGE = 7;
        public static final int REQUEST_CODE_BANK_AUTH = 8;
        public static final int REQUEST_CODE_VIP_AUTH = 9;
        public static final int REQUEST_CODE_REAL_NAME_AUTH = 10;
        public static final int REQUEST_CODE_SELECT_FRONT_PIC_FROM_CAMERA = 11;
        public static final int REQUEST_CODE_SELECT_FRONT_PIC_FROM_SD_CARD = 12;
        public static final int REQUEST_CODE_SELECT_BACK_PIC_FROM_CAMERA = 13;
        public static final int REQUEST_CODE_SELECT_BACK_PIC_FROM_SD_CARD = 14;
        public static final int REQUEST_CODE_FOR_AUTO_BIDDING = 15;
        public static final int REQUEST_CODE_FOR_BIDDING = 16;
        public static final int REQUEST_CODE_FOR_BUNDEDBANKCARD = 17;
        public static final int REQUEST_CODE_FOR_MANAGE_PS_CARD = 18;
        public static final int REQUEST_CODE_FOR_MY_BANK_CARD = 18;
    }

    public static class BaseReceiverAction {
        /**
         * Every action below is this prefix plus a suffix, so ACTION_TOKEN_EXPIRE is
         * "jxd.action.token.expire". Changing the prefix renames all of them.
         */
        public static final String ACTION_PREFIX = "jxd.action.";
        public static final String ACTION_TOKEN_EXPIRE = ACTION_PREFIX + "token.expire";
        public static final String ACTION_NOTIFICATION_COMMING = ACTION_PREFIX + "notification.comming";
    }

}
