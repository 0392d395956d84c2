package locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.util.Locale;

import se.nornevan.software.trafficbuilder.GameSettings;

/**
 * Applies the language chosen in the game to an Android context, so that system texts (dialog
 * buttons, notifications) follow it. The choice is the "language" entry of the settings file, which
 * libGDX keeps as a local file in the app's files folder; it is read here before libGDX is set up.
 */
public class LocaleWrapper {

    private LocaleWrapper() {
    }

    /**
     * Updates the context's resources in place and makes the locale the default. Without a stored
     * choice the context keeps the device's locale. A code such as "pt_BR" or "pt-BR" gives
     * Portuguese (Brazil).
     */
    public static void wrap(Context context) {
        File file = new File(context.getFilesDir(), "trafficlanes3data");
        String code = new GameSettings.SettingsStore(new FileHandle(file)).getString("language", null);
        if (code == null || code.trim().isEmpty()) return;

        Locale locale = Locale.forLanguageTag(code.trim().replace('_', '-'));
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
