/*
 * Converts a JSON array of categories into expandable-list groups whose children are Article
 * objects. Each category holds a header with a title and an open flag, plus an articles array, and
 * any element missing either part is skipped. When showAdvert is true, an advert fetched over the
 * network may go before the third article of the array's first element, so the call then blocks on
 * HTTP; showAdvert is unboxed and so must not be null.
 */
package hu.obratix.android.hirkereso.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hu.obratix.android.hirkereso.adapter.MyAnimatedExpandableListAdapter.GroupItem;
import hu.obratix.android.hirkereso.model.Advert;
import hu.obratix.android.hirkereso.model.Article;

import java.util.ArrayList;
import java.util.List;

public class FeedParser {
    /**
     * Get a list of GroupItem from the parameter String json
     *
     * @param json String to parse
     * @return List of GroupItem
     */
    public static List<GroupItem> parse(String json, Boolean showAdvert) {
        GroupItem categoryItem;
        List<GroupItem> categoryList = new ArrayList<>();
        JsonParser parser = new JsonParser();
        JsonArray categories = parser.parse(json).getAsJsonArray();
        for (int i = 0; i < categories.size(); i++) {
            JsonObject catObject = categories.get(i).getAsJsonObject();
            JsonObject catHeader = catObject.getAsJsonObject("header");
            JsonArray catArticle = catObject.getAsJsonArray("articles");

            if (catHeader != null && catArticle != null) {
                String categoryTitle = catHeader.getAsJsonPrimitive("title").getAsString();
                String openClosed = catHeader.getAsJsonPrimitive("open").getAsString();

                // Only the string "1" opens the group; any other value leaves it closed.
                categoryItem = new GroupItem(categoryTitle, openClosed.equals("1"));
                for (int j = 0; j < catArticle.size(); j++) {
                    // i counts array elements, not kept groups, so a skipped first element means
                    // no advert. A first category with fewer than three articles also gets none,
                    // and a null advert is simply left out.
                    if (showAdvert && i == 0) {
                        if (j == 2) {
                            Advert advertObject = AdvertUtil.getAdvert();
                            if (advertObject != null) {
                                categoryItem.addChild(advertObject);
                            }
                        }
                    }

                    JsonObject article = catArticle.get(j).getAsJsonObject();

                    // Only an explicit JSON null author falls back to the category title. A
                    // missing author, title, date or link key makes getAsJsonPrimitive return
                    // null, and the call then throws.
                    Article articleObject = new Article(
                            article.getAsJsonPrimitive("title").getAsString(),
                            (article.get("author") instanceof JsonNull) ? categoryTitle : article.getAsJsonPrimitive("author").getAsString(),
                            article.getAsJsonPrimitive("date").getAsString(),
                            article.getAsJsonPrimitive("link").getAsString());
                    categoryItem.addChild(articleObject);
                }
                categoryList.add(categoryItem);
            }
        }
        return categoryList;
    }

}
