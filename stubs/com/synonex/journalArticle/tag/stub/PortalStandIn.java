// Stand-in for the Liferay portal, which cannot run here: it keeps in memory what the portlet asks the portal for
// and renders the portlet on a page. In place of the JSP engine, its dispatcher records the view and the tags.
package com.synonex.journalArticle.tag.stub;

import com.liferay.asset.kernel.model.*;
import com.liferay.asset.kernel.service.*;
import com.liferay.journal.model.*;
import com.liferay.journal.service.*;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.model.*;
import com.liferay.portal.kernel.module.util.SystemBundleProvider;
import com.liferay.portal.kernel.portlet.LiferayPortletConfig;
import com.liferay.portal.kernel.service.PortletLocalService;
import com.liferay.portal.kernel.service.PortletLocalServiceUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.*;
import com.synonex.journalArticle.tag.constants.JournalArticleTagPortletKeys;
import com.synonex.journalArticle.tag.portlet.JournalArticleTagPortlet;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.*;

import javax.portlet.*;
import javax.servlet.http.HttpServletRequest;

import org.osgi.framework.*;

public class PortalStandIn implements SystemBundleProvider {
    private final Map<String, JournalArticle> articles = new HashMap<>();
    private final List<AssetEntry> entries = new ArrayList<>();
    private final Map<Long, List<AssetTag>> entryTags = new HashMap<>();
    private final Map<String, AssetTag> tags = new HashMap<>();
    private final List<JournalContentSearch> contentSearches = new ArrayList<>();
    private final List<String> included = new ArrayList<>();

    interface Answer {
        Object answer(Object[] args) throws Exception;
    }

    // An implementation of the interface that answers the named methods; the others return null
    static <T> T proxy(Class<T> type, Map<String, Answer> answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, method, args) ->
                method.getName().equals("equals") ? p == args[0] : answers.getOrDefault(method.getName(), a -> null).answer(args)));
    }

    @Override
    public Bundle getSystemBundle() {
        BundleContext context = proxy(BundleContext.class, Map.of("createFilter", a -> FrameworkUtil.createFilter((String)a[0])));
        return proxy(Bundle.class, Map.of("getBundleContext", a -> context));
    }

    public static void main(String[] args) throws Exception {
        new PortalStandIn().render(args).forEach(System.out::println);
    }

    // args: the groupId and layoutId to render, then articles as groupId:layoutId:articleId:tag,tag.
    // Returns the view path, then the tags handed to the view.
    public List<String> render(String... args) throws Exception {
        for (int i = 2; i < args.length; i++) {
            String[] parts = args[i].split(":", -1);
            long layoutId = Long.parseLong(parts[1]), resourcePrimKey = i, entryId = i + 100;
            articles.put(parts[0] + ":" + parts[2], proxy(JournalArticle.class, Map.of("getResourcePrimKey", a -> resourcePrimKey)));
            entries.add(proxy(AssetEntry.class, Map.of("getClassPK", a -> resourcePrimKey, "getEntryId", a -> entryId, "getClassName", a -> JournalArticle.class.getName())));
            List<AssetTag> articleTags = new ArrayList<>();
            for (String name : parts[3].split(",")) {
                if (!name.isEmpty()) articleTags.add(tags.computeIfAbsent(name, n -> proxy(AssetTag.class, Map.of("getName", a -> n))));
            }
            entryTags.put(entryId, articleTags);
            contentSearches.add(proxy(JournalContentSearch.class, Map.of(
                    "getGroupId", a -> Long.parseLong(parts[0]), "isPrivateLayout", a -> false, "getLayoutId", a -> layoutId, "getArticleId", a -> parts[2])));
        }
        // Every overload of getArticleContentSearches gets every recorded search in this stub,
        // whatever groupId or articleId it is given, whereas the Liferay overloads that take those
        // arguments filter by them.
        JournalContentSearchLocalServiceUtil.setService(proxy(JournalContentSearchLocalService.class, Map.of("getArticleContentSearches", a -> contentSearches)));
        JournalArticleLocalServiceUtil.setService(proxy(JournalArticleLocalService.class, Map.of("getArticle", a -> {
            JournalArticle article = articles.get(a[0] + ":" + a[1]);
            // A missing article gives a plain PortalException in this stub, whereas the Liferay
            // service throws its NoSuchArticleException subclass.
            if (article == null) throw new PortalException("No article " + a[1] + " in site " + a[0]);
            return article;
        })));
        AssetEntryLocalServiceUtil.setService(proxy(AssetEntryLocalService.class, Map.of(
                "getAssetEntriesCount", a -> entries.size(),
                "getAssetEntries", a -> entries.subList((int)a[0], (int)a[1]))));
        // An entry id with no recorded tags gives null in this stub, not the empty list that
        // Liferay returns.
        AssetTagLocalServiceUtil.setService(proxy(AssetTagLocalService.class, Map.of("getAssetEntryAssetTags", a -> entryTags.get(a[0]))));
        PortletLocalServiceUtil.setService(proxy(PortletLocalService.class, Map.of("getPortletApp", a -> proxy(PortletApp.class, Map.of("isWARFile", b -> true)))));
        PropsUtil.setProps(proxy(Props.class, Map.of()));
        new PortalUtil().setPortal(proxy(Portal.class, Map.of("getHttpServletRequest", a -> proxy(HttpServletRequest.class, Map.of()))));

        PortletContext context = proxy(PortletContext.class, Map.of(
                "getPortletContextName", a -> "journal-article-tag",
                "getResourcePaths", a -> {
                    Set<String> paths = new HashSet<>();
                    for (File file : new File(PortalStandIn.class.getResource("/META-INF/resources" + a[0]).toURI()).listFiles()) {
                        paths.add(a[0] + file.getName() + (file.isDirectory() ? "/" : ""));
                    }
                    return paths;
                },
                "getRequestDispatcher", a -> proxy(PortletRequestDispatcher.class, Map.of("include", b -> {
                    included.add((String)a[0]);
                    for (AssetTag tag : (List<AssetTag>)((PortletRequest)b[0]).getAttribute("layoutTags")) included.add(tag.getName());
                    return null;
                }))));
        String name = JournalArticleTagPortletKeys.JournalArticleTag;
        JournalArticleTagPortlet portlet = new JournalArticleTagPortlet();
        portlet.init(proxy(LiferayPortletConfig.class, Map.of(
                "getPortletName", a -> name,
                "getPortletId", a -> name,
                "getInitParameter", a -> Map.of("template-path", "/", "view-template", "/view.jsp").get(a[0]),
                "getResourceBundle", a -> ResourceBundle.getBundle("content.Language"),
                "getPortletContext", a -> context)));

        ThemeDisplay themeDisplay = new ThemeDisplay();
        themeDisplay.setLayout(proxy(Layout.class, Map.of("getLayoutId", a -> Long.parseLong(args[1]), "isPrivateLayout", a -> false)));
        themeDisplay.setSiteGroupId(Long.parseLong(args[0]));
        Map<String, Object> attributes = new HashMap<>(Map.of(WebKeys.THEME_DISPLAY, themeDisplay));
        portlet.render(proxy(RenderRequest.class, Map.of(
                "getAttribute", a -> attributes.get(a[0]),
                "setAttribute", a -> attributes.put((String)a[0], a[1]),
                "getPortletMode", a -> PortletMode.VIEW,
                "getWindowState", a -> WindowState.NORMAL)), proxy(RenderResponse.class, Map.of()));
        return included;
    }
}
