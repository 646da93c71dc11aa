/*
 * Plugin entry point that builds the check engine, registers every check and applies per-check
 * toggles from config. It optionally attaches the ML client, then starts the engine and hooks the
 * Bukkit listeners and the grace command to it. The engine gets the ML client only when its
 * connection probe succeeds; otherwise it runs without one. reloadConfig re-reads the file, hands
 * it to the punishment manager and reapplies the toggles. onDisable stops the engine and then
 * closes any ML channel.
 */
package dev.grace.paper;

import dev.grace.checks.block.BedBreakerCheck;
import dev.grace.checks.block.FastPlaceCheck;
import dev.grace.checks.block.ScaffoldCheck;
import dev.grace.checks.combat.AimAssistCheck;
import dev.grace.checks.combat.AutoClickerCheck;
import dev.grace.checks.combat.CrystalAuraCheck;
import dev.grace.checks.combat.KillAuraCheck;
import dev.grace.checks.combat.ReachCheck;
import dev.grace.checks.combat.VelocityAbuseCheck;
import dev.grace.checks.exploit.TickBaseCheck;
import dev.grace.checks.movement.AirJumpCheck;
import dev.grace.checks.movement.BlinkCheck;
import dev.grace.checks.movement.FlyCheck;
import dev.grace.checks.movement.HighJumpCheck;
import dev.grace.checks.movement.LiquidWalkCheck;
import dev.grace.checks.movement.NoFallDamageCheck;
import dev.grace.checks.movement.SpeedCheck;
import dev.grace.checks.movement.WTapCheck;
import dev.grace.core.GraceEngine;
import dev.grace.core.ml.MLClient;
import dev.grace.paper.command.GracePaperCommand;
import dev.grace.paper.listener.PaperCombatListener;
import dev.grace.paper.listener.PaperMovementListener;
import dev.grace.paper.punishment.PaperPunishmentManager;

import org.bukkit.plugin.java.JavaPlugin;

// Paper plugin entry point - handles Bukkit lifecycle,
// listener registration and config loading
public final class GracePaperPlugin extends JavaPlugin {

    private GraceEngine         Engine;
    private PaperPunishmentManager Punishment;
    private MLClient            ML;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when none exists, so the getConfig calls below find
        // default values on the first run.
        saveDefaultConfig();

        Engine     = new GraceEngine();
        // This first getConfig call loads the file through the overridden reloadConfig while
        // Punishment is still unassigned, which the null guard in reloadConfig handles.
        Punishment = new PaperPunishmentManager(this, getConfig(), getLogger());

        // Register GraceAC checks
        registerChecks();

        // Apply config toggles for each check
        applyCheckToggles();

        // Connect to grace-ml sidecar if enabled
        if (getConfig().getBoolean("bridge.ml-enabled", false)) {
            // Missing keys fall back to the loopback host and port 50051.
            String Host = getConfig().getString("bridge.ml-host", "127.0.0.1");
            int    Port = getConfig().getInt("bridge.ml-port", 50051);

            ML = new MLClient(Host, Port);
            ML.connect();

            // A failed probe leaves the engine without an ML client, but ML stays assigned, so
            // onDisable still shuts its channel.
            if (ML.isConnected()) {
                Engine.setMLClient(ML);
                getLogger().info("grace-ml sidecar connected at " + Host + ":" + Port);
            } else {
                getLogger().warning("grace-ml sidecar unavailable \u2014 ML detection disabled");
            }
        }

        // Started after checks, toggles and the ML client are in place, and before the listeners
        // that feed it events are registered.
        Engine.start();

        // Register Bukkit listeners
        getServer().getPluginManager().registerEvents(
            new PaperMovementListener(Engine, this), this
        );
        getServer().getPluginManager().registerEvents(
            new PaperCombatListener(Engine, this), this
        );

        // Register command
        getCommand("grace").setExecutor(
            new GracePaperCommand(Engine, Punishment, this)
        );

        getLogger().info("GraceAC enabled with " +
            Engine.getRunner().getCheckCount() + " checks");
    }

    @Override
    public void onDisable() {
        Engine.stop();
        // ML is null when bridge.ml-enabled is false or missing.
        if (ML != null) {
            ML.disconnect();
        }
        getLogger().info("GraceAC disabled");
    }

    // Instantiate and register all checks
    private void registerChecks() {
        Engine.registerCheck(new ReachCheck());
        Engine.registerCheck(new VelocityAbuseCheck());
        Engine.registerCheck(new AimAssistCheck());
        Engine.registerCheck(new AutoClickerCheck());

        Engine.registerCheck(new KillAuraCheck());
        Engine.registerCheck(new CrystalAuraCheck());

        Engine.registerCheck(new SpeedCheck());
        Engine.registerCheck(new FlyCheck());
        Engine.registerCheck(new NoFallDamageCheck());
        Engine.registerCheck(new AirJumpCheck());
        Engine.registerCheck(new BlinkCheck());
        Engine.registerCheck(new HighJumpCheck());
        Engine.registerCheck(new LiquidWalkCheck());
        Engine.registerCheck(new WTapCheck());

        // Exploit checks
        Engine.registerCheck(new TickBaseCheck());

        // Block checks
        Engine.registerCheck(new ScaffoldCheck());
        Engine.registerCheck(new FastPlaceCheck());
        Engine.registerCheck(new BedBreakerCheck());

        // Logged before toggles are applied, so this count includes checks that the config will
        // disable.
        getLogger().info("Checks registered: " + Engine.getRunner().getCheckCount());
    }

    // /grace reload: the new config's toggles and punishment settings take effect
    @Override
    public void reloadConfig() {
        super.reloadConfig();
        // Returns early when called during startup, before the punishment manager exists; reload
        // then happens only through the first getConfig load.
        if (Punishment == null) return;
        Punishment.setConfig(getConfig());
        applyCheckToggles();
    }

    // Read check enable/disable toggles from config
    private void applyCheckToggles() {
        Engine.getRunner().getRegisteredChecks().forEach(Check -> {
            // The key uses the lower-cased check name, so a check named Reach reads
            // checks.reach.enabled, and a missing key means enabled.
            String Key = "checks." + Check.getName().toLowerCase() + ".enabled";
            boolean Enabled = getConfig().getBoolean(Key, true);
            // Every registered check is set explicitly, so a reload that removes a disable entry
            // turns that check back on.
            Engine.getRunner().setCheckEnabled(Check.getName(), Enabled);
            if (!Enabled) {
                getLogger().info("Check disabled: " + Check.getName());
            }
        });
    }

    public GraceEngine getEngine() {
        return Engine;
    }

    public PaperPunishmentManager getPunishment() {
        return Punishment;
    }
}
