// Stand-in for the glTF scene library of the avatar renderer (a renderer, not in the repo; its classes are the members
// that net/melraro's Java calls). The loader reads a .gltf file's node tree (names, translation, rotation, scale,
// children, the default scene's roots) into a libGDX model of nodes, which the avatar's expression and physics move;
// meshes, materials, skins and animations are not read (no buffers are decoded, nothing is drawn).
package net.melraro.gltf.loaders.gltf;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.utils.Disposable;

import net.melraro.gltf.loaders.exceptions.GLTFIllegalException;
import net.melraro.gltf.scene3d.scene.SceneAsset;
import net.melraro.gltf.scene3d.scene.SceneModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GLTFLoader implements Disposable {

    /** Throws GLTFIllegalException for a file that is not glTF JSON or names a missing node. */
    public SceneAsset load(FileHandle file) {
        try {
            JSONObject gltf = new JSONObject(file.readString("UTF-8"));
            JSONArray nodes = gltf.optJSONArray("nodes");
            Node[] built = new Node[nodes == null ? 0 : nodes.length()];
            for (int i = 0; i < built.length; i++) {
                built[i] = node(nodes.getJSONObject(i), i);
            }
            boolean[] isChild = new boolean[built.length];
            for (int i = 0; i < built.length; i++) {
                JSONArray children = nodes.getJSONObject(i).optJSONArray("children");
                for (int c = 0; children != null && c < children.length(); c++) {
                    int index = children.getInt(c);
                    built[i].addChild(built[index]);
                    isChild[index] = true;
                }
            }
            Model model = new Model();
            JSONArray scenes = gltf.optJSONArray("scenes");
            JSONArray roots = scenes == null ? null : scenes.getJSONObject(gltf.optInt("scene", 0)).optJSONArray("nodes");
            for (int i = 0; i < built.length; i++) {
                if (roots == null ? !isChild[i] : contains(roots, i)) {
                    model.nodes.add(built[i]);
                }
            }
            SceneAsset asset = new SceneAsset();
            asset.scene = new SceneModel();
            asset.scene.name = file.nameWithoutExtension();
            asset.scene.model = model;
            return asset;
        } catch (JSONException | IndexOutOfBoundsException e) {
            throw new GLTFIllegalException("not a glTF scene: " + file.path() + " (" + e.getMessage() + ")");
        }
    }

    private static Node node(JSONObject json, int index) throws JSONException {
        Node node = new Node();
        node.id = json.optString("name", "node" + index);
        JSONArray t = json.optJSONArray("translation");
        if (t != null) node.translation.set((float) t.getDouble(0), (float) t.getDouble(1), (float) t.getDouble(2));
        JSONArray r = json.optJSONArray("rotation");
        if (r != null) node.rotation.set((float) r.getDouble(0), (float) r.getDouble(1), (float) r.getDouble(2), (float) r.getDouble(3));
        JSONArray s = json.optJSONArray("scale");
        if (s != null) node.scale.set((float) s.getDouble(0), (float) s.getDouble(1), (float) s.getDouble(2));
        return node;
    }

    private static boolean contains(JSONArray array, int value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getInt(i) == value) return true;
        }
        return false;
    }

    @Override
    public void dispose() {
    }
}
