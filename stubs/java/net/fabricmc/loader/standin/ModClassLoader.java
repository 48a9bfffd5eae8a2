package net.fabricmc.loader.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ModInitializer;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * Stands in for Fabric Loader: the system class loader
 * ({@code -Djava.system.class.loader=net.fabricmc.loader.standin.ModClassLoader}) that loads the
 * game and its mods. It defines the {@code net.minecraft.*} and {@code com.bratevik.*} classes
 * itself, passing their bytes through Mixin's transformer, refuses to load a mixin package, and
 * leaves every other class to its parent. The first of its own classes boots it: it reads every
 * fabric.mod.json on the class path, registers their mixin configs, sets up MixinExtras and calls
 * each "main" entrypoint.
 */
public final class ModClassLoader extends ClassLoader {
    private IMixinTransformer transformer;
    private final List<String> mixinPackages = new ArrayList<>();

    public ModClassLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!name.startsWith("net.minecraft.") && !name.startsWith("com.bratevik.")) {
            return super.loadClass(name, resolve);
        }
        synchronized (this) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded != null) {
                return loaded;
            }
            if (transformer == null) {
                boot();
            }
            for (String mixinPackage : mixinPackages) {
                if (name.startsWith(mixinPackage)) {
                    throw new ClassNotFoundException(name + " is a mixin: it is applied to its target, never loaded");
                }
            }
            byte[] bytes = transformer.transformClassBytes(name, name, classBytes(getParent(), name));
            return defineClass(name, bytes, 0, bytes.length);
        }
    }

    /** Reads a class file from the loader's class path. */
    static byte[] classBytes(ClassLoader loader, String name) throws ClassNotFoundException {
        try (InputStream in = loader.getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) {
                throw new ClassNotFoundException(name);
            }
            return in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    private void boot() throws ClassNotFoundException {
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.SERVER);
        List<String> entrypoints = new ArrayList<>();
        try {
            for (URL url : Collections.list(getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = new JsonParser().parse(reader).getAsJsonObject();
                    for (JsonElement config : mod.getAsJsonArray("mixins")) {
                        Mixins.addConfiguration(config.getAsString());
                    }
                    for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                        entrypoints.add(entrypoint.getAsString());
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read fabric.mod.json", e);
        }
        for (Config config : Mixins.getConfigs()) {
            mixinPackages.add(config.getConfig().getMixinPackage());
        }
        ModMixinService service = (ModMixinService) MixinService.getService();
        transformer = service.createTransformer();
        // MixinExtras registers its injectors with the transformer, so it comes after it.
        MixinExtrasBootstrap.init();
        service.enterDefaultPhase();
        for (String entrypoint : entrypoints) {
            try {
                ((ModInitializer) loadClass(entrypoint).getConstructor().newInstance()).onInitialize();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot start entrypoint " + entrypoint, e);
            }
        }
    }
}
