// Placeholders until the real classes are in the build: only the members Sprite.java reads.
// Delete this folder (and its line in pom.xml) when GameCanvas and the game state come in.

class GameCanvas {
    static int aiMoveE;
}

class GameState {
    static boolean isHidden, isReady, isActive;
}

class Gameplay {
    static boolean isVisible() {
        return false;
    }
}
