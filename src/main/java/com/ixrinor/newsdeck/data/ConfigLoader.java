package com.ixrinor.newsdeck.data;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ixrinor.newsdeck.bo.realm.Article;
import com.ixrinor.newsdeck.bo.realm.Bookmark;
import com.ixrinor.newsdeck.bo.realm.ConfigApp;
import com.ixrinor.newsdeck.bo.realm.Keyword;
import com.ixrinor.newsdeck.data.query.ConfigQuery;
import com.ixrinor.newsdeck.data.query.KeywordQuery;
import com.ixrinor.newsdeck.ws.NewsDeckClient;
import com.ixrinor.newsdeck.ws.request.AppConfigRequest;
import com.ixrinor.newsdeck.ws.request.KeywordRequest;
import com.google.gson.Gson;
import com.smartnsoft.droid4me.log.Logger;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Loads the app configuration from the bundled asset and from the web service, and deletes old
 * articles.
 */
public final class ConfigLoader {

    /**
     * Clé de sauvegarde de la date du dernier chargement de la configuration
     */
    public static final String LAST_CONFIG_LOAD_KEY = "lastConfigLoadKey";

    /**
     * Période de rafraîchissement du web service, en secondes
     */
    public static final long CONFIG_LOAD_TIMER_SECS = 24L * 3600L;

    /**
     * Logger
     */
    private final Logger log;

    /**
     * Délégué de souscriptions rxJava
     */
    private final CompositeSubscription subscriptions;

    /**
     * Subscriptions started by loadAppConfig are collected here.
     */
    public ConfigLoader(Logger log) {
        this.log = log;
        this.subscriptions = new CompositeSubscription();
    }

    /**
     * Charge la configuration de l'application
     */
    public void loadAppConfig(final Context context) {
        // True when no keyword is stored. That forces the API and keyword requests even inside the
        // refresh period.
        boolean mustQueryMoreConfig;

        // Charge le fichier de configuration des assets
        final ConfigApp configAssets = loadFromAssets(context);

        // Récupère la version de la configuration
        long currentVersion = ConfigQuery.findVersion();

        // Si la configuration asset n'est pas nulle et
        // que la version de la configuration asset est plus récente que l'existante
        if (configAssets != null && (currentVersion < 0 || currentVersion < configAssets.getVersion())) {

            // Sauvegarde dans Realm la configuration chargée depuis les assets
            ConfigQuery.copyToRealmOrUpdate(context, configAssets);
        }

        // Keyword emptiness must be read before createDuplicatesKeyword runs. Once that keyword
        // exists, the table is never empty and mustQueryMoreConfig could not become true.
        final Realm readRealm = Realm.getDefaultInstance();

        // Doit recharger les autres configurations si les mots-clefs sont vides
        mustQueryMoreConfig = KeywordQuery.findAll(readRealm).isEmpty();

        // Charge le faux mot-clef des articles liés
        KeywordQuery.createDuplicatesKeyword(readRealm, context);

        // Ferme Realm
        readRealm.close();

        // Lit la date de dernier appel de rafraichissement de configuration
        long lastConfigLoadMillis = PreferenceManager.getDefaultSharedPreferences(context).getLong(LAST_CONFIG_LOAD_KEY, 0L);
        // The stored date is 0 when never saved, so the first launch always refreshes. The period
        // is 86,400 s × 1000 = 86,400,000 ms, so a load saved at T refreshes once the clock passes
        // T + 86,400,000. The date is written before the request runs, so a failed request is not
        // repeated within the period unless keywords are still missing.
        boolean mustRefresh = lastConfigLoadMillis + CONFIG_LOAD_TIMER_SECS * 1000L < System.currentTimeMillis();

        // Si la période de rafraîchissement est écoulée ou si des configurations manquent
        if (mustRefresh || mustQueryMoreConfig) {

            // Sauvegarde la date du chargement
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(LAST_CONFIG_LOAD_KEY, System.currentTimeMillis()).apply();

            // Charge la configuration de l'api
            subscriptions.add(loadFromApi()
                    .map(new Func1<ConfigApp, Boolean>() {
                        // This runs on the io scheduler set by loadFromApi. It opens its own Realm
                        // because Realm instances are bound to their thread, and the outer
                        // readRealm is already closed.
                        @Override
                        public Boolean call(ConfigApp configApi) {

                            // Flag de mise à jour
                            boolean updatedApiConfig = false;

                            // Lit la configuration enregistrée
                            Realm readRealm = Realm.getDefaultInstance();
                            // This compares against what is stored now, which may be the asset
                            // configuration saved just above.
                            ConfigApp storedConfig = ConfigQuery.findFirst(readRealm);

                            // Test si la version de la configuration api est plus récente
                            if (storedConfig == null || storedConfig.getVersion() <= 0
                                    || (storedConfig.getVersion() < configApi.getVersion())) {

                                // The stored copy is overwritten when nothing is stored, when the
                                // stored version is 0 or negative, or when the API version is
                                // strictly higher. An equal version keeps the stored copy.
                                updatedApiConfig = true;
                            }

                            // Ferme la connexion Realm
                            readRealm.close();

                            // Si mise à jour du fichier de configuration
                            if (updatedApiConfig) {

                                // Sauvegarde dans Realm la configuration chargée depuis l'api
                                ConfigQuery.copyToRealmOrUpdate(context, configApi);
                            }

                            DateTime updatedAt = new DateTime();

                            if (log.isInfoEnabled()) {
                                log.info("ConfigApp loaded from assets at " + updatedAt.toString());
                            }

                            // True lets the keyword request run; false stops the chain at the
                            // filter below.
                            return updatedApiConfig || mustQueryMoreConfig;
                        }
                    })
                    .filter(new Func1<Boolean, Boolean>() {
                        @Override
                        public Boolean call(Boolean isMoreConfigReloadNeeded) {
                            return isMoreConfigReloadNeeded;
                        }
                    })
                    .flatMap(new Func1<Boolean, Observable<List<Keyword>>>() {
                        @Override
                        public Observable<List<Keyword>> call(Boolean isMoreConfigReloadNeeded) {
                            // Only reached when the configuration changed or no keyword was
                            // stored.
                            return new KeywordRequest().asObservable();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<Keyword>>() {
                        @Override
                        public void call(List<Keyword> keywords) {
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Errors without a message are dropped without logging.
                            if (log.isErrorEnabled() && throwable != null && throwable.getMessage() != null) {
                                log.error(throwable.getMessage());
                            }
                        }
                    }));
        }
    }

    /**
     * Supprime en une transaction les articles de plus d'une semaine, hors favoris
     */
    public void cleanUpArticles() {

        // Lit la base de données
        Realm readRealm = Realm.getDefaultInstance();

        // Transaction
        readRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                if (log.isInfoEnabled()) {
                    log.info("Cleaning-up old articles...");
                }

                // The cutoff is seven days before the current local time; a run on day 15 keeps
                // articles published from day 8 on.
                Calendar past = Calendar.getInstance();
                past.add(Calendar.WEEK_OF_YEAR, -1);

                // Récupère les articles des favoris pour ne pas les supprimer
                RealmResults<Bookmark> bookmarks = realm.where(Bookmark.class).findAll();

                // Construction de la liste des articles à conserver
                Long[] bookmarkIdentifiers = new Long[bookmarks.size() + 1];
                // The extra -1 entry keeps the array non-empty for in() when there are no
                // bookmarks. For example, two bookmarks give [-1, a, b].
                bookmarkIdentifiers[0] = (long) -1;

                for (int i = 0; i < bookmarks.size(); i++) {
                    bookmarkIdentifiers[i + 1] = bookmarks.get(i).getArticle();
                }

                // Récupère les articles plus anciens
                RealmResults<Article> expiredArticles = realm.where(Article.class)
                        .lessThan("published", past.getTime())
                        .not()
                        .in("identifier", bookmarkIdentifiers)
                        .findAll();

                // Read the count before deleting: deleteAllFromRealm empties these live results,
                // so size() afterwards is 0.
                int expiredArticleCount = expiredArticles.size();
                expiredArticles.deleteAllFromRealm();

                if (log.isInfoEnabled()) {
                    log.info(expiredArticleCount > 0 ? "Cleaned-up " + expiredArticleCount + " articles." : "No articles to clean-up.");
                }
            }
        });

        readRealm.close();
    }

    /**
     * Charge la configuration depuis le fichier assets
     *
     * @return L'objet instancié
     */
    private ConfigApp loadFromAssets(Context context) {

        // Déclare la configuration
        ConfigApp configAssets = null;

        try {
            // The path is relative to the class loader root, hence the assets/ prefix.
            InputStream inputStream = context.getClassLoader().getResourceAsStream("assets/appconfig.json");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");

            // Parse le fichier appconfig.json
            Gson gson = NewsDeckClient.getGson();
            // Gson returns null for an empty file; the caller then keeps the stored configuration.
            configAssets = gson.fromJson(inputStreamReader, ConfigApp.class);
            inputStreamReader.close();

        } catch (IOException e) {

            if (log.isErrorEnabled()) {
                log.error(e.getMessage());
            }
        }

        // This is null when decoding fails, and loadAppConfig then skips the asset save.
        return configAssets;
    }

    /**
     * Appelle l'api afin de récupérer la configuration de l'application
     *
     * @return La configuration de l'application
     */
    private Observable<ConfigApp> loadFromApi() {
        // Subscribing on io also puts the map step in loadAppConfig on io. Results only move to
        // the main thread after its observeOn.
        return new AppConfigRequest().asObservable().subscribeOn(Schedulers.io());
    }
}
