/*
 * Builds a Home from a JSON object by hand and pins its identifier to 1. Four lists are filled by
 * converting each array element with the Gson that NewsDeckClient returns for Home: "currently"
 * and "tweets" become Articles, "rubrics" become Rubrics and "trends" become Keywords. A key that
 * is missing or is not an array is skipped, and its setter is not called.
 */
package com.ixrinor.newsdeck.ws.deserializer;

import com.ixrinor.newsdeck.bo.realm.Article;
import com.ixrinor.newsdeck.bo.realm.Home;
import com.ixrinor.newsdeck.bo.realm.Keyword;
import com.ixrinor.newsdeck.bo.realm.Rubric;
import com.ixrinor.newsdeck.ws.NewsDeckClient;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import io.realm.RealmList;

import java.lang.reflect.Type;

/**
 * Deserializer is used when json can't be directly mapped to object we want here for example
 */
public class HomeDeserializer implements JsonDeserializer<Home> {

    @Override
    public Home deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // Elements are converted with this Gson instance, not with the context argument.
        Gson gson = NewsDeckClient.getGson(Home.class);
        // getAsJsonObject throws IllegalStateException when the root is an array or a primitive,
        // so such input fails here instead of giving an empty Home.
        JsonObject jsonObject = json.getAsJsonObject();

        Home home = new Home();
        // Every Home built here gets the same identifier, whatever the payload contains.
        home.setIdentifier(1l);

        // The isJsonArray check also covers an explicit null or an object: "currently": null
        // leaves the list unset instead of throwing in getAsJsonArray.
        if (jsonObject.has("currently") && jsonObject.get("currently").isJsonArray()) {
            RealmList<Article> articles = new RealmList<>();
            JsonArray array = jsonObject.getAsJsonArray("currently");
            // The list keeps the order of the JSON array.
            for (JsonElement jsonArticleElement : array) {
                Article article = gson.fromJson(jsonArticleElement, Article.class);
                articles.add(article);
            }
            home.setCurrently(articles);
        }

        // Tweets go through the same Article mapping as "currently".
        if (jsonObject.has("tweets") && jsonObject.get("tweets").isJsonArray()) {
            RealmList<Article> articles = new RealmList<>();
            JsonArray array = jsonObject.getAsJsonArray("tweets");
            for (JsonElement jsonArticleElement : array) {
                Article article = gson.fromJson(jsonArticleElement, Article.class);
                articles.add(article);
            }
            home.setTweets(articles);
        }

        if (jsonObject.has("rubrics") && jsonObject.get("rubrics").isJsonArray()) {
            RealmList<Rubric> rubrics = new RealmList<>();
            JsonArray array = jsonObject.getAsJsonArray("rubrics");
            for (JsonElement jsonRubricElement : array) {
                Rubric rubric = gson.fromJson(jsonRubricElement, Rubric.class);
                rubrics.add(rubric);
            }
            home.setRubrics(rubrics);
        }

        // Trend entries are mapped to Keyword objects, one per array element.
        if (jsonObject.has("trends") && jsonObject.get("trends").isJsonArray()) {
            RealmList<Keyword> trends = new RealmList<>();
            JsonArray array = jsonObject.getAsJsonArray("trends");
            for (JsonElement jsonKeywordElement : array) {
                Keyword keyword = gson.fromJson(jsonKeywordElement, Keyword.class);
                trends.add(keyword);
            }
            home.setTrends(trends);
        }

        return home;
    }

}
