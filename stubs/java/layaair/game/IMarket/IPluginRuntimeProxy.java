// Stand-in for the game engine's runtime-proxy interface (the engine is not rebuilt here): the engine reads the expansion path through it.
package layaair.game.IMarket;

public interface IPluginRuntimeProxy {
    String getExpansionMainPath();
}
