package com.ixrinor.newsdeck.data.query;

import android.content.Context;

import com.ixrinor.newsdeck.bo.realm.ConfigApp;
import com.ixrinor.newsdeck.bo.realm.ConfigFilter;
import com.ixrinor.newsdeck.bo.realm.ConfigIntro;
import com.ixrinor.newsdeck.bo.realm.ConfigLink;
import com.ixrinor.newsdeck.bo.realm.ConfigType;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class ConfigQuery {

    /**
     * Tracks the configuration row with siteId 1. It emits nothing until that row exists, then
     * again on every change.
     */
    public static Observable<ConfigApp> findFirstAsync(Realm realm) {

        return realm.where(ConfigApp.class)
                .equalTo("siteId", 1L)
                .findAllAsync()
                .asObservable()
                .filter(new Func1<RealmResults<ConfigApp>, Boolean>() {
                    @Override
                    public Boolean call(RealmResults<ConfigApp> configApps) {
                        return configApps.isLoaded();
                    }
                }).flatMap(new Func1<RealmResults<ConfigApp>, Observable<ConfigApp>>() {
                    @Override
                    public Observable<ConfigApp> call(RealmResults<ConfigApp> configApps) {
                        return configApps.isEmpty() ? Observable.<ConfigApp>empty() : Observable.just(configApps.first());
                    }
                });
    }

    public static ConfigApp findFirst(Realm realm) {

        // Only siteId 1 is read; rows with another siteId are ignored here.
        return realm.where(ConfigApp.class)
                .equalTo("siteId", 1L)
                .findFirst();
    }

    /**
     * Trouve la version de la configuration enregistrée
     *
     * @return La version, ou -1 si aucune configuration n'est enregistrée
     */
    public static long findVersion() {
        Realm realm = Realm.getDefaultInstance();
        ConfigApp currentConfigApp = ConfigQuery.findFirst(realm);
        // -1 marks an empty store; loadAppConfig treats any negative version as no configuration.
        long currentVersion = currentConfigApp != null ? currentConfigApp.getVersion() : -1L;
        realm.close();
        return currentVersion;
    }

    /**
     * Sauvegarde la configuration donnée et supprime les filtres qu'elle ne contient plus
     *
     * @param context   Le contexte
     * @param configApp La configuration à sauvegarder
     */
    public static void copyToRealmOrUpdate(final Context context, final ConfigApp configApp) {

        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                List<Long> distinctNewFilterTypes = new ArrayList<>();

                // A missing menu or filter list counts as no filters, so every stored filter is
                // deleted. That branch also keeps in() from getting an empty array.
                if (configApp.getMenu() != null && configApp.getMenu().getFilters() != null) {
                    for (ConfigFilter newFilter : configApp.getMenu().getFilters()) {
                        distinctNewFilterTypes.add(newFilter.getType());
                    }
                }

                // Si aucun type de filtre n'est défini
                if (distinctNewFilterTypes.isEmpty()) {
                    // Supprime tous les filtres
                    realm.where(ConfigFilter.class)
                            .findAll()
                            .deleteAllFromRealm();

                } else {
                    // Supprime les filtres dont les types sont différents de ceux de la nouvelle configuration
                    realm.where(ConfigFilter.class)
                            .not()
                            .in("type", distinctNewFilterTypes.toArray(new Long[0]))
                            .findAll()
                            .deleteAllFromRealm();
                }

                // Links have no key, so the previous configuration's are dropped before its
                // replacement brings its own.
                realm.where(ConfigLink.class).findAll().deleteAllFromRealm();

                // This runs after the deletions, in the same transaction. copyToRealmOrUpdate only
                // inserts or overwrites, so without the deletions, filters dropped from the new
                // menu would stay. For example, stored types 1, 2, 3 with new types 2, 4 delete 1
                // and 3.
                realm.copyToRealmOrUpdate(configApp);
            }
        });
        realm.close();
    }

    /**
     * Trouve la page d'intro
     */
    public static ConfigIntro findFirstIntro(Realm read) {

        // Récupère la configuration
        ConfigApp configApp = findFirst(read);

        // Null when no configuration is stored.
        return configApp == null ? null : configApp.getIntro();
    }

    /**
     * Trouve la configuration du type
     *
     * @param type Le type à trouver
     * @return La configuration du type, ou null
     */
    public static ConfigType findFirstType(Realm realm, long type) {

        // Récupère la configuration
        ConfigApp configApp = findFirst(realm);

        // Searches only the types of the siteId 1 configuration. Returns null when that
        // configuration or the uid is missing.
        return configApp == null ? null : configApp.getTypes().where().equalTo("uid", type).findFirst();
    }

    /**
     * Trouve les catégories de manière asynchrone
     *
     * @param read Instance de Realm
     * @return L'observable de recherche dans Realm
     */
    public static Observable<RealmResults<ConfigType>> findAllCategoriesAsync(Realm read) {
        // Récupère la configuration
        ConfigApp configApp = findFirst(read);

        // With no configuration, this emits one result set instead of nothing, so subscribers
        // still receive a value.
        return configApp == null ? Observable.just(emptyType(read)) : configApp.getTypes()
                .where()
                .equalTo("isCategory", true)
                .findAllAsync()
                .asObservable();
    }

    /**
     * Trouve les catégories
     *
     * @return Les catégories
     */
    public static RealmResults<ConfigType> findAllCategories(Realm read) {

        // Récupère la configuration
        ConfigApp configApp = findFirst(read);

        return configApp == null ? emptyType(read) : configApp.getTypes()
                .where()
                .equalTo("isCategory", true)
                .findAll();
    }

    /**
     * Returns a RealmResults rather than null. It is empty only while no ConfigType has uid -1000.
     */
    public static RealmResults<ConfigType> emptyType(Realm realm) {
        return realm.where(ConfigType.class).equalTo("uid", -1000).findAll();
    }

    /**
     * Trouve le filtre par son type
     *
     * @param read Instance de Realm
     * @param type Le type du filtre à rechercher
     * @return Le filtre
     */
    public static ConfigFilter findFirstFilter(Realm read, long type) {

        // Returns null when no filter has this type, and the first match when several do.
        return read.where(ConfigFilter.class)
                .equalTo("type", type)
                .findFirst();
    }

    /**
     * Recherche de manière asynchrone tous les filtres
     *
     * @param read Instance de Realm
     * @return L'observable permettant de suivre le statut de la requête
     */
    public static Observable<RealmResults<ConfigFilter>> findAllFiltersAsync(Realm read) {
        return read.where(ConfigFilter.class)
                .findAllAsync()
                .asObservable();
    }

    /**
     * Recherche tous les filtres
     *
     * @param read Instance de Realm
     * @return Les filtres
     */
    public static RealmResults<ConfigFilter> findAllFilters(Realm read) {
        return read.where(ConfigFilter.class)
                .findAll();
    }

    /**
     * Recherche les filtres selon leur indicateur d'exclusion
     *
     * @param read     Instance de Realm
     * @param excluded L'indicateur d'exclusion
     * @return Les filtres
     */
    public static RealmResults<ConfigFilter> findAllExcludedFilters(Realm read, boolean excluded) {
        return read.where(ConfigFilter.class)
                .equalTo("excluded", excluded)
                .findAll();
    }

    /**
     * Recherche les types des filtres selon leur indicateur d'exclusion
     *
     * @param read     Instance de Realm
     * @param excluded L'indicateur d'exclusion
     * @return Les types des filtres
     */
    public static List<Long> findAllExcludedTypes(Realm read, boolean excluded) {

        List<Long> filterIdentifiers = new ArrayList<>();

        // Duplicate types are kept when several filters share one.
        for (ConfigFilter f : findAllExcludedFilters(read, excluded)) {
            filterIdentifiers.add(f.getType());
        }

        return filterIdentifiers;
    }


    /**
     * Sauvegarde filtre
     *
     * @param filterType L'identifiant du filtre
     * @param excluded   Le statut d'exclusion
     */
    public static void updateFilter(final long filterType, final boolean excluded) {

        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                // An unknown type leaves everything unchanged.
                ConfigFilter configFilter = findFirstFilter(realm, filterType);

                if (configFilter != null) {
                    configFilter.setExcluded(excluded);
                    realm.copyToRealmOrUpdate(configFilter);
                }
            }
        });
        realm.close();
    }

    /**
     * Sauvegarde filtres
     *
     * @param excludedFilters Les filtres exclus
     */
    public static void updateFilters(final List<Long> excludedFilters) {

        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                List<ConfigFilter> configFilters = findAllFilters(realm);

                for (ConfigFilter configFilter : configFilters) {
                    // Every filter is rewritten: listed types become excluded and all others
                    // included, so an empty list clears every exclusion.
                    configFilter.setExcluded(excludedFilters.contains(configFilter.getType()));
                    realm.copyToRealmOrUpdate(configFilter);
                }
            }
        });
        realm.close();
    }

    /**
     * Trouve tous les liens de configuration
     *
     * @param read L'instance de lecture Realm
     * @return La liste des liens
     */
    public static RealmResults<ConfigLink> findAllLinks(Realm read) {
        // Returns all links, with no siteId restriction.
        return read.where(ConfigLink.class).findAll();
    }

    private ConfigQuery() {
    }
}
