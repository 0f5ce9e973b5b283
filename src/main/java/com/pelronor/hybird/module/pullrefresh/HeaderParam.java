package com.pelronor.hybird.module.pullrefresh;

/**
 * The page's header/footer options for MDPullRefresh.setHeader / setFooter (read by Gson).
 */
public class HeaderParam {

    /** Background colour of the header, e.g. "#ffffff". */
    public String bgColor;
}
