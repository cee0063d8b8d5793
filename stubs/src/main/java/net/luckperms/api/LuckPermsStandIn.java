// Stand-in for the LuckPerms plug-in, not the real one (its API, net.luckperms:api, is the real package): it registers
// a LuckPerms whose users' nodes are the permissions that the stand-in server's settings file gives each player.
package net.luckperms.api;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.Node;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.StandInServer;

public class LuckPermsStandIn extends JavaPlugin {

    @Override
    public void onEnable() {
        LuckPermsProvider.register(answer(LuckPerms.class, "getUserManager", manager -> answer(UserManager.class, "loadUser",
                load -> CompletableFuture.completedFuture(answer(User.class, "getNodes", nodes -> nodes((UUID) load[0]))))));
    }

    private List<Node> nodes(UUID uuid) {
        return ((StandInServer) getServer()).permissionsOf(uuid).stream().map(key -> answer(Node.class, "getKey", get -> key)).toList();
    }

    // An instance of the interface whose one called method answers; any other method returns null.
    private static <T> T answer(Class<T> type, String method, Function<Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, called, args) -> called.getName().equals(method) ? answer.apply(args) : null));
    }
}
