/* Stand-in for the Bukkit server: a plug-in's plugin.yml, read with SnakeYAML. */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {

    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream stream) {
        yaml = new Yaml().load(stream);
    }

    /**
     * A missing name gives the text "null" here, whereas Bukkit rejects such a plugin.yml with
     * InvalidDescriptionException.
     */
    public String getName() {
        return String.valueOf(yaml.get("name"));
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    public String getMain() {
        return String.valueOf(yaml.get("main"));
    }

    /**
     * The declared commands, each with its aliases (a list or a single word in plugin.yml).
     */
    @SuppressWarnings("unchecked")
    public Map<String, List<String>> getCommands() {
        Map<String, List<String>> commands = new LinkedHashMap<>();
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) yaml.get("commands");
        if (declared != null)
            for (Map.Entry<String, Map<String, Object>> entry : declared.entrySet()) {
                Object aliases = entry.getValue() == null ? null : entry.getValue().get("aliases");
                commands.put(entry.getKey(), aliases instanceof List ? new ArrayList<>((List<String>) aliases)
                        : aliases == null ? Collections.<String>emptyList() : Collections.singletonList(aliases.toString()));
            }
        return commands;
    }
}
