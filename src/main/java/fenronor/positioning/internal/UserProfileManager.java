/*
 * Keeps a name-to-attribute map of user profile attributes, loads and persists them through
 * AttributeStore, and rebuilds them when app configurations or the set of installed apps change.
 * Constructing the manager with enabled set runs initialize and registers it with the
 * ConfigRegistry and the EventDispatcher. applyConfig adds or removes attributes per config entry
 * using a reference count. After that, an APPS config queries the installed-app scanner and feeds
 * the cursor to applyCursor, and a RESET config resets every attribute. applyCursor groups app
 * rows by attribute name, updates each attribute through loadAttribute, persists it and may
 * broadcast the result, and the inner ProfileChangeListener drives the same path when apps change.
 * Key and log strings come from unpackString.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.poi.POI;
import fenronor.pd.service.api.userprofile.UserProfileData;
import fenronor.pd.service.api.userprofile.UserProperty;
import fenronor.pd.service.userprofile.attributes.AgeAttribute;
import fenronor.pd.service.userprofile.attributes.BaseAttribute;
import fenronor.pd.service.userprofile.attributes.gender.GenderAttribute;
import fenronor.pd.service.userprofile.config.ConfigStatus;
import fenronor.pd.service.userprofile.config.ConfigType;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class UserProfileManager {
    private static char keyChar1 = '\u679c';
    private static char keyChar2 = '\u6088';
    private static char keyChar3 = '\ub4f1';
    private static char keyChar4 = '\ua646';
    private static int opCounter = 0;
    private static int opIndex = 1;
    /**
     * Keyed by attribute name. Entries loaded from the store have their registry, dispatcher and
     * database references set again in initialize before they are added.
     */
    public Map<String, BaseAttribute> attributes;
    private InstalledAppsReporter database;
    public boolean enabled;
    public EventDispatcher dispatcher;
    public AttributeStore store;
    public ConfigRegistry registry;
    public boolean initialized;
    private ProfileBroadcaster broadcaster;
    public boolean notifyEnabled;
    public ProfileChangeListener listener;

    /**
     * All collaborators are assigned before initialize runs, because it reads store, registry and
     * dispatcher. With enabled false, nothing is loaded and the manager is not registered with the
     * registry or the dispatcher.
     */
    public UserProfileManager(AttributeStore store, ConfigRegistry registry, EventDispatcher dispatcher, InstalledAppsReporter database, ProfileBroadcaster broadcaster, boolean enabled) {
        this.initialized = false;
        this.enabled = false;
        this.notifyEnabled = false;
        this.attributes = new HashMap<>();
        this.listener = new ProfileChangeListener();
        this.database = database;
        this.store = store;
        this.registry = registry;
        this.dispatcher = dispatcher;
        this.broadcaster = broadcaster;
        this.enabled = enabled;
        if (enabled) {
            this.initialize();
            this.registry.setManager(this);
            this.dispatcher.setManager(this);
        }
    }

    /**
     * The store's recreate flag is read and cleared before anything else, so a requested rebuild
     * is acted on once. When it is set, dispatcher, registry and store are cleared, registry and
     * dispatcher are reloaded, and no saved attributes are put into the map. Otherwise the saved
     * pairs are restored.
     */
    public final void initialize() {
        int counter = opCounter + 45;
        opIndex = counter % 128;
        int parity = counter % 2;
        List<Pair<String, BaseAttribute>> saved = this.store.loadAll();
        AttributeStore attributeStore = this.store;
        boolean recreate = attributeStore.recreate;
        attributeStore.recreate = false;
        if (recreate) {
            counter = opCounter + 77;
            opIndex = counter % 128;
            if (counter % 2 != 0) {
                this.dispatcher.clear();
                this.registry.clear();
                this.store.reset();
                this.registry.load();
                this.dispatcher.load();
            } else {
                this.dispatcher.clear();
                this.registry.clear();
                this.store.reset();
                this.registry.load();
                this.dispatcher.load();
                throw null;
            }
        } else if (saved != null && !saved.isEmpty()) {
            int index = 0;
            while (index < saved.size()) {
                // Each loaded attribute gets this manager's registry, dispatcher and database
                // before it goes into the map, where it replaces any entry with the same name.
                String name = saved.get(index).first;
                BaseAttribute attribute = saved.get(index).second;
                attribute.registry = this.registry;
                attribute.dispatcher = this.dispatcher;
                attribute.database = this.database;
                this.attributes.put(name, attribute);
                index++;
                counter = opCounter + 71;
                opIndex = counter % 128;
                parity = counter % 2;
            }
        }

        // The gender and age attributes are created only when no entry exists under their key, so
        // loaded versions of them are kept as they are.
        if (this.attributes.get(unpackString("").intern()) == null) {
            GenderAttribute gender = new GenderAttribute(unpackString("").intern(), this.registry, this.dispatcher, this.database);
            this.attributes.put(unpackString("").intern(), gender);
        }

        if (this.attributes.get(unpackString("").intern()) == null) {
            AgeAttribute age = new AgeAttribute(unpackString("").intern(), this.registry, this.dispatcher, this.database);
            this.attributes.put(unpackString("").intern(), age);
        }

        AppLogger.getInstance().log(ServiceLoggingSettings.LogType.INFO, unpackString("").intern(), unpackString("").intern(), unpackString("").intern());
        // initialized becomes true only after the map is complete and the log line has been
        // written.
        this.initialized = true;
    }

    /**
     * Creates a BaseAttribute for the name if it is missing, using the same true flag as
     * applyConfig. It then calls update with a two-element array of a fixed key string and the app
     * set, and writes the attribute back to the store, or removes the store entry if the map no
     * longer holds the name. Returns whatever update returned.
     */
    private UserProperty loadAttribute(String name, Set<String> apps) {
        if (!this.attributes.containsKey(name)) {
            BaseAttribute created = new BaseAttribute(name, this.registry, this.dispatcher, this.database, true);
            this.attributes.put(name, created);
            int counter = opIndex + 29;
            opCounter = counter % 128;
            int parity = counter % 2;
        }

        BaseAttribute attribute = this.attributes.get(name);
        Object[] arguments = new Object[2];
        arguments[0] = unpackString("").intern();
        arguments[1] = apps;
        UserProperty property = attribute.update(arguments);
        AttributeStore attributeStore = this.store;
        BaseAttribute current = this.attributes.get(name);
        if (current == null) {
            attributeStore.remove(name);
        } else {
            int counter = opIndex + 79;
            opCounter = counter % 128;
            if (counter % 2 == 0) {
                attributeStore.store(name, current);
            } else {
                attributeStore.store(name, current);
                throw null;
            }
        }

        return property;
    }

    /**
     * Joins the POI's lower-cased tag and lower-cased value with a fixed separator. For example,
     * tag "Shop" and value "Cafe" give "shop", the separator, then "cafe". A null tag or value
     * fails at toLowerCase.
     */
    public static String buildAttributeKey(POI poi) {
        String key = new StringBuilder().append(poi.getTag().toLowerCase()).append(unpackString("").intern())
                .append(poi.getValue().toLowerCase()).toString();
        int counter = opIndex + 121;
        opCounter = counter % 128;
        if (counter % 2 != 0) {
            throw null;
        }
        return key;
    }

    /**
     * Keeps the store in step with the map: a name present in the map is stored, and an absent
     * name is removed from the store. Callers delete an attribute by removing it from the map
     * first and then calling this method.
     */
    final void persistAttribute(String name) {
        AttributeStore attributeStore = this.store;
        BaseAttribute attribute = this.attributes.get(name);
        if (attribute != null) {
            int counter = opCounter + 75;
            opIndex = counter % 128;
            if (counter % 2 != 0) {
                attributeStore.store(name, attribute);
            } else {
                attributeStore.store(name, attribute);
                int failure = 42 / 0;
            }
            return;
        }
        attributeStore.remove(name);
        int counter = opCounter + 17;
        opIndex = counter % 128;
        int parity = counter % 2;
    }

    /**
     * Gathers the current property of every attribute and keeps only non-null properties with
     * confidence above zero, so a property at 0.0 is left out. The list order follows HashMap
     * iteration and is therefore unspecified.
     */
    public final UserProfileData getProfileData() {
        ArrayList<UserProperty> properties = new ArrayList<>();
        Iterator<Map.Entry<String, BaseAttribute>> iterator = this.attributes.entrySet().iterator();

        while (iterator.hasNext()) {
            int counter = opIndex + 103;
            opCounter = counter % 128;
            int parity = counter % 2;
            Map.Entry<String, BaseAttribute> entry = iterator.next();
            UserProperty property = this.attributes.get(entry.getKey()).getProperty();
            if (property != null && property.getConfidence() > 0.0F) {
                counter = opIndex + 27;
                opCounter = counter % 128;
                parity = counter % 2;
                properties.add(property);
                counter = opIndex + 21;
                opCounter = counter % 128;
            }

            counter = opIndex + 59;
            opCounter = counter % 128;
        }

        return new UserProfileData(properties);
    }

    /**
     * Only the lists in the map are used; the map keys are never read. Each ADDED entry either
     * creates the attribute or raises an existing one's refCount, then persists it. A REMOVED
     * entry lowers the count and drops the attribute when the count reaches zero or below. For
     * example, at refCount 2 one REMOVED leaves 1 and keeps the attribute, and a second REMOVED
     * deletes it from the map and the store.
     */
    public final void applyConfig(Map<String, List<AttributeConfig>> configs, ConfigType type) {
        Iterator<Map.Entry<String, List<AttributeConfig>>> iterator = configs.entrySet().iterator();
        Cursor cursor = null;

        while (iterator.hasNext()) {
            Map.Entry<String, List<AttributeConfig>> entry = iterator.next();
            int counter = opIndex + 25;
            opCounter = counter % 128;
            int parity = counter % 2;
            for (int index = 0; index < entry.getValue().size(); index++) {
                counter = opCounter + 41;
                opIndex = counter % 128;
                parity = counter % 2;
                String name = entry.getValue().get(index).getAttributeName();
                ConfigStatus status = entry.getValue().get(index).getStatus();
                String value = entry.getValue().get(index).getValue();

                if (status.equals(ConfigStatus.ADDED)) {
                    if (!this.attributes.containsKey(name)) {
                        BaseAttribute attribute = new BaseAttribute(name, this.registry, this.dispatcher, this.database, true);
                        this.attributes.put(name, attribute);
                    } else {
                        this.attributes.get(name).refCount++;
                    }
                    this.persistAttribute(name);
                } else if (status.equals(ConfigStatus.REMOVED)) {
                    counter = opIndex + 11;
                    opCounter = counter % 128;
                    if (counter % 2 != 0) {
                        Object existing = this.attributes.get(name);
                        ((Object) null).hashCode();
                        if (existing == null) {
                            continue;
                        }
                    } else if (this.attributes.get(name) == null) {
                        continue;
                    }

                    BaseAttribute attribute = this.attributes.get(name);
                    // A REMOVED config that carries a value also removes that value from the
                    // attribute's value collection, whether or not the attribute itself is kept.
                    if (!TextUtils.isEmpty(value)) {
                        attribute.values.remove(value);
                    }
                    attribute.refCount--;
                    // Drop the attribute once no configuration refers to it any more
                    if (this.attributes.get(name).refCount <= 0) {
                        this.attributes.remove(name);
                        this.persistAttribute(name);
                    }
                }
            }
        }

        // For APPS, the scanner is queried for all rows only when the reporter is active.
        // Otherwise the cursor stays null, applyCursor returns at once, and the RESET branch below
        // is never reached.
        if (type.equals(ConfigType.APPS)) {
            int counter = opIndex + 67;
            opCounter = counter % 128;
            InstalledAppsReporter reporter;
            String[] columns;
            if (counter % 2 != 0) {
                reporter = this.database;
                columns = StringDecoder.defaultStrings;
                boolean active = reporter.active;
                int failure = 65 / 0;
                if (active) {
                    cursor = reporter.scanner.queryAll(columns);
                }
            } else {
                reporter = this.database;
                columns = StringDecoder.defaultStrings;
                if (reporter.active) {
                    cursor = reporter.scanner.queryAll(columns);
                }
            }
            this.applyCursor(cursor);
            return;
        }

        // RESET resets each attribute in place and persists each one by name. No attribute is
        // removed from the map.
        if (type.equals(ConfigType.RESET)) {
            for (Map.Entry<String, BaseAttribute> entry : this.attributes.entrySet()) {
                entry.getValue().reset();
                this.persistAttribute(entry.getKey());
            }
        }
    }

    /**
     * A null cursor returns before any attribute is touched or anything is broadcast. Each grouped
     * attribute is updated and stored through loadAttribute. The collected properties are
     * broadcast only when notifyEnabled is set, and the broadcaster also checks its own enabled
     * flag. The cursor is closed only after all of this completes.
     */
    private void applyCursor(Cursor cursor) {
        int counter = opIndex + 45;
        opCounter = counter % 128;
        int parity = counter % 2;
        if (cursor == null) {
            return;
        }

        HashMap<String, Set<String>> grouped = this.groupByAttribute(cursor);
        ArrayList<UserProperty> properties = new ArrayList<>();
        Iterator<Map.Entry<String, Set<String>>> iterator = grouped.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, Set<String>> entry = iterator.next();
            properties.add(this.loadAttribute(entry.getKey(), entry.getValue()));
            counter = opIndex + 11;
            opCounter = counter % 128;
        }

        if (this.notifyEnabled) {
            this.broadcaster.broadcast(new UserProfileData(properties));
        }

        cursor.close();
    }

    /**
     * Reads column 0 of each row as an app identifier and looks up that app's configs in the
     * registry. The app is added to the set of every attribute named in those configs, and apps
     * with no configs are skipped. For example, app A configured for x and y, plus app B
     * configured for x, gives x mapped to {A, B} and y mapped to {A}. Sets make repeated rows
     * harmless.
     */
    @NonNull
    private HashMap<String, Set<String>> groupByAttribute(Cursor cursor) {
        HashMap<String, Set<String>> grouped = new HashMap<>();
        StringDecoder row = new StringDecoder();

        while (cursor.moveToNext()) {
            int counter = opCounter + 39;
            opIndex = counter % 128;
            int parity = counter % 2;
            row.label = cursor.getString(0);
            String app = row.label;
            List entries = this.registry.configs.get(app);
            if (entries == null) {
                continue;
            }

            for (int index = 0; index < entries.size(); index++) {
                String name = ((AttributeConfig) entries.get(index)).getAttributeName();
                if (!grouped.containsKey(name)) {
                    grouped.put(name, new HashSet<String>());
                }
                grouped.get(name).add(app);
            }

            counter = opCounter + 53;
            opIndex = counter % 128;
        }

        return grouped;
    }

    /**
     * Reacts to changes in installed apps. It does nothing while the owning manager is disabled or
     * the registry holds no configs.
     */
    public final class ProfileChangeListener implements InstalledAppsReporter.AppsListener {
        private UserProfileManager owner;

        private ProfileChangeListener() {
            this.owner = UserProfileManager.this;
        }

        @Override
        public final void onAppsChanged(ArrayList<Integer> apps) {
            int counter = opIndex + 21;
            opCounter = counter % 128;
            if (counter % 2 != 0) {
                boolean active = owner.enabled;
                int length = ((Object[]) null).length;
                if (!active) {
                    return;
                }
            } else if (!owner.enabled) {
                return;
            }

            if (!owner.registry.configs.isEmpty()) {
                counter = opCounter + 15;
                opIndex = counter % 128;
                counter = opCounter + 91;
                opIndex = counter % 128;

                // A pending full scan is consumed once; otherwise only the changed apps are queried
                AttributeStore attributeStore = owner.store;
                boolean fullScan;
                // A pending full-scan flag is cleared in memory and written to shared preferences
                // with commit before the scan. A later change therefore queries only the changed
                // apps.
                if (attributeStore.enabled) {
                    attributeStore.enabled = false;
                    SharedPreferences.Editor editor = attributeStore.prefs.edit();
                    editor.putBoolean(AttributeStore.decode('\u66c7', 12, 61).intern(), attributeStore.enabled);
                    editor.commit();
                    fullScan = true;
                } else {
                    fullScan = false;
                }

                InstalledAppsReporter reporter = owner.database;
                String[] columns = StringDecoder.defaultStrings;
                if (!fullScan) {
                    // Queries only the rows for the changed ids. An inactive reporter gives a null
                    // cursor, and applyCursor then does nothing.
                    owner.applyCursor(reporter.active ? reporter.scanner.queryByIds(columns, apps) : null);
                } else {
                    Cursor cursor;
                    if (!reporter.active) {
                        counter = opCounter + 95;
                        opIndex = counter % 128;
                        if (counter % 2 == 0) {
                            int length = ((Object[]) null).length;
                        }
                        cursor = null;
                    } else {
                        cursor = reporter.scanner.queryAll(columns);
                        counter = opIndex + 5;
                        opCounter = counter % 128;
                    }
                    owner.applyCursor(cursor);
                    counter = opCounter + 59;
                    opIndex = counter % 128;
                    if (counter % 2 == 0) {
                        int length = ((Object[]) null).length;
                    }
                }
            }
        }
    }

    /**
     * Splits the characters into two-character blocks and deciphers each block with BlockDecipher
     * using the four key characters in a fixed order. The input therefore needs an even length, or
     * the read at index plus one goes out of range.
     */
    public static String unpackString(String input) {
        Object source = input;
        int counter = opCounter + 57;
        opIndex = counter % 128;
        int parity = counter % 2;
        if (input != null) {
            counter = opCounter + 9;
            opIndex = counter % 128;
            parity = counter % 2;
            source = input.toCharArray();
        }
        char[] encoded = (char[]) source;
        char[] out = new char[encoded.length];
        char[] temp = new char[2];
        counter = opCounter + 55;
        opIndex = counter % 128;
        for (int index = 0; index < encoded.length; index += 2) {
            temp[0] = encoded[index];
            temp[1] = encoded[index + 1];
            BlockDecipher.decipherBlock(temp, keyChar4, keyChar3, keyChar1, keyChar2);
            out[index] = temp[0];
            out[index + 1] = temp[1];
        }
        // The first decoded char holds the length of the string that follows it
        String result = new String(out, 1, out[0]);
        counter = opCounter + 87;
        opIndex = counter % 128;
        if (counter % 2 != 0) {
            return result;
        }
        int failure = 89 / 0;
        return result;
    }
}
