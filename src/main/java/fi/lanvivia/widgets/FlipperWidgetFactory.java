/*
 * Builds one flipper page per article from the base factory's stored list and its title and date
 * binding, but uses the flipper item layout and loads no image. It puts the same article-id
 * fill-in intent on both the item layout and its title text, so either tap completes the
 * provider's open-article template.
 */
package fi.lanvivia.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import fi.lanvivia.R;
import fi.lanvivia.model.WidgetArticle;

import java.util.List;

class FlipperWidgetFactory extends WidgetRemoteViewsFactory {

    FlipperWidgetFactory(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public RemoteViews getViewAt(int i) {
        List<WidgetArticle> articles = this.articles;
        // Returns null before the first load and for an index past the end, e.g. i = 3 when three
        // articles are held.
        if (articles == null || i >= articles.size()) return null;
        WidgetArticle article = articles.get(i);
        RemoteViews mView = new RemoteViews(context.getPackageName(), R.layout.widget_flipper_item);
        bindArticle(article, mView);
        Bundle extras = new Bundle();
        extras.putString("articleId", String.valueOf(article.getId()));
        Intent fillInIntent = new Intent();
        fillInIntent.putExtras(extras);
        mView.setOnClickFillInIntent(R.id.widgetItemLayout, fillInIntent);
        mView.setOnClickFillInIntent(R.id.widgetItemText, fillInIntent);
        return mView;
    }

}
