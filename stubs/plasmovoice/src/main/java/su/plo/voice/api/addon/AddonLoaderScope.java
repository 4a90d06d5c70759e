// Stand-in for PlasmoVoice 2.x's AddonLoaderScope.
package su.plo.voice.api.addon;

public enum AddonLoaderScope { ANY, CLIENT, SERVER, PROXY }
