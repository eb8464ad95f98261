<%@ page import="com.liferay.asset.kernel.model.AssetTag,java.util.List" %>
<% for (AssetTag tag : (List<AssetTag>)request.getAttribute("layoutTags")) { %>
<%= tag.getName() %>
<% } %>
