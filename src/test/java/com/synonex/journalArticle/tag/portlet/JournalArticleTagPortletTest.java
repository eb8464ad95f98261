package com.synonex.journalArticle.tag.portlet;

import static org.junit.Assert.assertEquals;

import com.synonex.journalArticle.tag.stub.PortalStandIn;

import java.util.List;

import org.junit.Test;

public class JournalArticleTagPortletTest {
    /**
     * Expects tags in first-seen order, with portal, tagged on both A1 and A2, listed only once.
     */
    @Test
    public void viewGetsEachTagOfThePagesArticlesOnce() throws Exception {
        // A3 is on another page; site 30's page 1 shows site 30's own A3
        assertEquals(List.of("/view.jsp", "liferay", "portal", "news"), new PortalStandIn().render(
                "20", "1", "20:1:A1:liferay,portal", "20:1:A2:portal,news", "20:2:A3:other", "30:1:A3:elsewhere"));
    }
}
