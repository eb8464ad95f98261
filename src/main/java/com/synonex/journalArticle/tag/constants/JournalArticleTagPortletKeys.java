/*
 * Holds the portlet name shared by the component and its keys.
 */
package com.synonex.journalArticle.tag.constants;

public class JournalArticleTagPortletKeys {
    public static final String JournalArticleTag = "JournalArticleTag";
}
