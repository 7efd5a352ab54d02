// Stand-in for Forge 47 (Minecraft Forge 1.20.1) (net.minecraftforge.registries.DeferredRegister): queues entries, registers them on RegisterEvent.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class DeferredRegister<T> {
    private final IForgeRegistry<T> registry;
    private final String modId;
    private final List<Runnable> pending = new ArrayList<>();
    private boolean done;

    private DeferredRegister(IForgeRegistry<T> registry, String modId) {
        this.registry = registry;
        this.modId = modId;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modId) {
        return new DeferredRegister<>(registry, modId);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        if (done) throw new IllegalStateException("Cannot register " + name + " after RegisterEvent");
        ResourceLocation id = new ResourceLocation(modId, name);
        RegistryObject<I> object = new RegistryObject<>(id);
        pending.add(() -> {
            I value = supplier.get();
            registry.register(id, value);
            object.set(value);
        });
        return object;
    }

    public void register(IEventBus bus) {
        bus.register(new Object() {
            @SubscribeEvent
            public void onRegister(RegisterEvent event) {
                // The first RegisterEvent of any registry runs every queued entry, unlike Forge,
                // which acts only on the event whose registry key matches this register.
                if (done) return;
                done = true;
                pending.forEach(Runnable::run);
            }
        });
    }
}
