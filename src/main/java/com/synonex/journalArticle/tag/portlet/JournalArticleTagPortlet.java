/*
 * A Liferay MVC portlet that, before rendering its view template, gathers the asset tags attached
 * to the web content articles placed on the current page and passes them to the view as the
 * request attribute "layoutTags". It finds the content-search records that match the current site
 * group, privacy and layout id, and loads each article. It then scans all asset entries for the
 * entry whose class name is JournalArticle and whose class PK equals the article's resource
 * primary key, collecting that entry's tags without duplicates. Two further helpers print layout
 * and asset-entry tags to standard output, and filter content-search records by layout id alone.
 */
package com.synonex.journalArticle.tag.portlet;

import com.liferay.asset.kernel.model.AssetEntry;
import com.liferay.asset.kernel.model.AssetTag;
import com.liferay.asset.kernel.service.AssetEntryLocalServiceUtil;
import com.liferay.asset.kernel.service.AssetTagLocalServiceUtil;
import com.liferay.journal.model.JournalArticle;
import com.liferay.journal.model.JournalContentSearch;
import com.liferay.journal.service.JournalArticleLocalServiceUtil;
import com.liferay.journal.service.JournalContentSearchLocalServiceUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;
import com.liferay.portal.kernel.service.LayoutLocalServiceUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.portlet.Portlet;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.osgi.service.component.annotations.Component;

@Component(
        immediate = true,
        property = {
                "com.liferay.portlet.display-category=category.sample",
                "com.liferay.portlet.instanceable=true",
                "javax.portlet.display-name=JournalArticleTag Portlet",
                "javax.portlet.init-param.template-path=/",
                "javax.portlet.init-param.view-template=/view.jsp",
                "javax.portlet.name=JournalArticleTag",
                "javax.portlet.resource-bundle=content.Language",
                "javax.portlet.security-role-ref=power-user,user"
        },
        service = Portlet.class
)
public class JournalArticleTagPortlet extends MVCPortlet {
    @Override
    public void doView(RenderRequest renderRequest, RenderResponse renderResponse) throws IOException, PortletException {
        // The portal places the ThemeDisplay on every render request, and it supplies the site
        // group and current layout used by the lookup below.
        ThemeDisplay themeDisplay = (ThemeDisplay)renderRequest.getAttribute(WebKeys.THEME_DISPLAY);
        List<AssetTag> layoutTags = getTagByAssetEntry(themeDisplay);
        // Set before super.doView so the attribute already exists when /view.jsp is included.
        renderRequest.setAttribute("layoutTags", layoutTags);
        super.doView(renderRequest, renderResponse);
    }

    // Collects the distinct tags of all journal articles shown on the current layout
    private List<AssetTag> getTagByAssetEntry(ThemeDisplay themeDisplay) {
        List<JournalContentSearch> contentSearchs = JournalContentSearchLocalServiceUtil.getArticleContentSearches();
        // A layout id is unique only within a group and its public or private set, so the record
        // filter below also checks group id and privacy.
        Long layoutId = themeDisplay.getLayout().getLayoutId();
        List<AssetTag> layoutTags = new ArrayList<>();
        // Every asset entry is loaded once, from 0 up to the total count, and the same list is
        // scanned for each matching record.
        List<AssetEntry> AssetEntryList = AssetEntryLocalServiceUtil.getAssetEntries(0, AssetEntryLocalServiceUtil.getAssetEntriesCount());
        for (JournalContentSearch journalContent : contentSearchs){
            if (journalContent.getGroupId() == themeDisplay.getSiteGroupId() && journalContent.isPrivateLayout() == themeDisplay.getLayout().isPrivateLayout() && journalContent.getLayoutId() == layoutId){
                JournalArticle article = null;
                try {
                    article = JournalArticleLocalServiceUtil.getArticle(themeDisplay.getSiteGroupId(), journalContent.getArticleId());
                } catch (PortalException e) {
                    e.printStackTrace();
                }
                if (article == null) continue;
                for (AssetEntry assetEntry : AssetEntryList){
                    if (assetEntry.getClassPK() == article.getResourcePrimKey() && JournalArticle.class.getName().equals(assetEntry.getClassName())){
                        List<AssetTag> tags = AssetTagLocalServiceUtil.getAssetEntryAssetTags(assetEntry.getEntryId());

                        for (AssetTag tag : tags){
                            // AssetTag equality drops duplicates across articles, so articles
                            // tagged {x, y} and {y, z} yield [x, y, z] in first-seen order.
                            if (!layoutTags.contains(tag)) layoutTags.add(tag);
                        }
                    }
                }
            }
        }
        // Each collected tag name is also written to standard output.
        for (AssetTag tag : layoutTags){
            System.out.println("TAG for Article:"+tag.getName());

        }
        return layoutTags;
    }

    // Prints the tags stored for class Layout under this layout id, then every asset entry's
    // US-English title with its tags. A PortalException from the layout lookup is printed and
    // stops the rest of the method.
    private void getLayoutTag(ThemeDisplay themeDisplay){
        long layoutId = themeDisplay.getLayout().getLayoutId();
        Layout layout = null;
        try {
            // The false argument selects the public layout with this id in the scope group.
            layout = LayoutLocalServiceUtil.getLayout(themeDisplay.getScopeGroupId(), false, layoutId);
            List<AssetTag> tagList = AssetTagLocalServiceUtil.getTags(Layout.class.getName(), layoutId);
            for (AssetTag assetTag:tagList
            ) {
                System.out.println("getName"+assetTag.getName());
                System.out.println("");
            }

            List<AssetEntry> AssetEntryList = AssetEntryLocalServiceUtil.getAssetEntries(0, AssetEntryLocalServiceUtil.getAssetEntriesCount());
            for (AssetEntry assetEntry: AssetEntryList) {
                System.out.println("######################################################");
                System.out.println("Searching tag for Entry "+assetEntry.getTitle(Locale.US));
                for(AssetTag tag : assetEntry.getTags()){
                    System.out.println(tag.getName());
                }
                System.out.println("######################################################");
            }


        } catch (PortalException e) {
            e.printStackTrace();
        }
    }

    // Matches on layout id only, so records from other groups or from private layouts with the
    // same id are included too.
    private List<JournalContentSearch> getJournalContentSearchList(long layoutId){
        List<JournalContentSearch> contentSearchs = JournalContentSearchLocalServiceUtil.getArticleContentSearches();
        List<JournalContentSearch> journalContentSearchList = new ArrayList<>();
        for (JournalContentSearch journalContentSearch : contentSearchs){
            if (layoutId == journalContentSearch.getLayoutId()){
                journalContentSearchList.add(journalContentSearch);
            }
        }
        return journalContentSearchList;
    }

}
