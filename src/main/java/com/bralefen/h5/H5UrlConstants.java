package com.bralefen.h5;

/**
 * Addresses of the app's own H5 pages (help, rules, agreements, wallet, achievements ...).
 */
public final class H5UrlConstants {

    public static final String H5_DOMAIN_PREFIX = "https://h.app.example";
    public static final String H5_STATIC_DOMAIN_PREFIX = "https://h.webstatic.example";
    private static final String STATIC = H5_DOMAIN_PREFIX + "/static/html/";

    public static final String H5_HOME = STATIC + "index.html";
    public static final String TASK_LIVENESS = STATIC + "task/liveness.html";

    // agreements and rules
    public static final String AGREEMENT = STATIC + "agreement/index.html";
    public static final String AGREEMENT_URL = STATIC + "agreement/recharge.html";
    public static final String USER_AGREEMENT = STATIC + "agreement/user.html";
    public static final String USER_AGREEMENT_URL = USER_AGREEMENT;
    public static final String USER_PROTOCOL = USER_AGREEMENT;
    public static final String PROTOCOL_SERVICE = STATIC + "agreement/service.html";
    public static final String PRIVACY_POLICY = STATIC + "agreement/privacy.html";
    public static final String PRIVACY_POLICY_URL = PRIVACY_POLICY;
    public static final String PRIVACY_URL = PRIVACY_POLICY;
    public static final String USER_PRIVACY_AGREEMENT = PRIVACY_POLICY;
    public static final String COMMUNITY_RULES = STATIC + "rules/community.html";
    public static final String ANCHOR_RULES = STATIC + "rules/anchor.html";
    public static final String USER_VIOLATION_RULES = STATIC + "rules/violation.html";
    public static final String CIVILIZED_CONVENTION = STATIC + "rules/convention.html";
    public static final String RANDOM_COVER_RULE_URL = STATIC + "rules/randomcover.html";
    public static final String VIRTUAL_PK_RULE = STATIC + "rules/virtualpk.html";

    // help and service
    public static final String HELP = STATIC + "help/index.html";
    public static final String LOGIN_HELP = STATIC + "help/login.html";
    public static final String SMS_HELP_URL = STATIC + "help/sms.html";
    public static final String ACCOUNT_SAFE_HELP = STATIC + "help/accountsafe.html";
    public static final String SAFETY_HELP_URL = ACCOUNT_SAFE_HELP;
    public static final String PAYMENT_HELP = STATIC + "help/payment.html";
    public static final String RECHARGE_HELP = STATIC + "help/recharge.html";
    public static final String RECHARGE_GUIDE = STATIC + "help/rechargeguide.html";
    public static final String CUSTOMER_SERVICE = STATIC + "kefu/index.html";
    public static final String KEFU_URL = CUSTOMER_SERVICE;
    public static final String PAYMENT_KEFU = STATIC + "kefu/payment.html";
    public static final String CONTACT_US = STATIC + "about/contact.html";
    public static final String ABOUT_URL = STATIC + "about/index.html";

    // wallet, shop and income
    public static final String WALLET_DETAIL_URL = STATIC + "economic/detail.html";
    public static final String WALLET_FEATURE_URL = STATIC + "economic/feature.html";
    public static final String INCOME_DETAIL = STATIC + "economic/income/index.html";
    public static final String SHOPPING = H5_DOMAIN_PREFIX + "/static/guessing/shopping.html";
    public static final String MALL_URL = STATIC + "mall/index.html";
    public static final String USER_SHOP = STATIC + "mall/shop.html";
    public static final String BACKPACK_URL = STATIC + "backpack/index.html";
    public static final String NOBLE_URL = STATIC + "noble/index.html";

    // profile and achievements
    public static final String ACHIEVEMENT = STATIC + "achievement/index.html";
    public static final String ACHIEVEMENT_URL = ACHIEVEMENT;
    public static final String ACHIEVEMENT_WALL = STATIC + "achievement/wall.html";
    public static final String ANCHOR_ACHIEVEMENT_URL = STATIC + "achievement/anchor.html";
    public static final String USER_LEVEL_URL = STATIC + "level/index.html";
    public static final String HEADER_ICON_URL = STATIC + "avatar/index.html";
    public static final String MAKINGS_TAGS = STATIC + "makings/tags.html";

    // rooms
    public static final String PROOM_HELP_URL = STATIC + "proom/help.html";
    public static final String PROOM_RANK = STATIC + "proom/rank.html";
    public static final String LIANMAI_PK_CONTRIBUTORS = STATIC + "pk/contributors.html";
    public static final String RECRUIT_EMPTY_JUMP_URL = STATIC + "knightgroup/recruit.html";

    // pages that get the special (full-screen) treatment
    public static final String SPECIAL_PAGE_URL = STATIC + "special/";
    public static final String SPECIAL_PAGE_URL_ALT = H5_STATIC_DOMAIN_PREFIX + "/static/html/special/";

    private H5UrlConstants() {
    }

    public static String getNobleUrl() {
        return NOBLE_URL;
    }
}
