/*
 * Feeds camera texture frames into MediaPipe graphs for hand tracking and face geometry, and keeps
 * a short per-timestamp history of results that a renderer can later read back. Each frame is
 * first registered with a detector, which creates a FramePacket for its timestamp, and only then
 * passed to a processor. Graph output callbacks find that packet by timestamp and fill in
 * landmarks, handedness or a pose matrix, setting flag bits as they go. getLandmarks returns data
 * only from a packet whose flags show it complete. Each detector guards its packet list with its
 * own lock, while the outer lock only guards which face detector receives callbacks; openHands or
 * openFaceMesh must succeed before frames reach a graph, and frames arriving earlier are dropped.
 */
package com.zalnenix;

import android.content.Context;
import android.opengl.Matrix;

import com.google.mediapipe.formats.proto.ClassificationProto.Classification;
import com.google.mediapipe.formats.proto.ClassificationProto.ClassificationList;
import com.google.mediapipe.formats.proto.LandmarkProto.NormalizedLandmark;
import com.google.mediapipe.formats.proto.LandmarkProto.NormalizedLandmarkList;
import com.google.mediapipe.framework.AppTextureFrame;
import com.google.mediapipe.framework.Packet;
import com.google.mediapipe.framework.PacketCreator;
import com.google.mediapipe.framework.PacketGetter;
import com.google.mediapipe.modules.facegeometry.FaceGeometryProto.FaceGeometry;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MPDetectors {
    private final static String TAG = "MediaPipe.MPDetectors";

    private HandsDetector handsDetector;
    private FaceMeshDetector faceMeshDetector;
    private MPFrameProcessor handsProcessor;
    private MPFrameProcessor faceMeshProcessor;
    /**
     * Built once and kept across closeFaceMesh; only closeFaceEffect closes it, so a later
     * openFaceMesh reuses the graph with the side packets and callbacks from its first creation.
     */
    private MPFrameProcessor faceEffectProcessor = null;

    /**
     * Non-null only between openFaceMesh and closeFaceMesh; face graph callbacks discard their
     * results while it is null.
     */
    private FaceMeshDetector activeFaceMeshDetector = null;
    /**
     * Sent to the graph as the with_attention side packet and also forwarded to setFaceResult as
     * its mirrored argument.
     */
    private boolean withAttention = true;
    // guards activeFaceMeshDetector between closeFaceMesh() and the face mesh callbacks
    private final Object lock = new Object();

    /**
     * The types bitmask decides which detectors exist, e.g. 3 builds both and 1 only hands; a
     * detector left null makes the matching open method return -1.
     */
    public MPDetectors(int types) {
        // bit 0: hands, bit 1: face mesh
        if ((types & 1) != 0) {
            handsDetector = new HandsDetector();
        }
        if ((types & 2) != 0) {
            faceMeshDetector = new FaceMeshDetector();
        }
    }

    /**
     * A false value means the graph dropped that frame, so the detector discards its pending
     * packet. The outer lock is taken before the detector's own lock, and the face callbacks keep
     * that same order.
     */
    private void handleSendSuccess(Packet packet) {
        boolean is_send_success = PacketGetter.getBool(packet);
        synchronized (lock) {
            if(activeFaceMeshDetector!=null) {
                activeFaceMeshDetector.handleFlowControl(packet.getTimestamp(),is_send_success);
                if(is_send_success){
                    LogDebug.d(TAG,"flowctrl sendSuccess !!!!!!!!!! "+packet.getTimestamp());
                }else{
                    LogDebug.d(TAG,"flowctrl sendFailed drop=====================!!!!!!!!!!"+packet.getTimestamp());
                }
            }
        }
    }

    /**
     * Marks the frame as with or without a face, then stores each face's matrix and mesh. Several
     * faces all write to the same timestamp's packet, so the last one in the list is what remains.
     */
    private void handleFaceGeometry(Packet packet) {
        List<FaceGeometry> multi_face_geometry = PacketGetter.getProtoVector(packet, FaceGeometry.parser());
        synchronized (lock) {
            if(activeFaceMeshDetector!=null) {
                activeFaceMeshDetector.setFaceShown(packet.getTimestamp(), !multi_face_geometry.isEmpty());
                if (multi_face_geometry.isEmpty()) {
                    LogDebug.d(TAG, "geometry no face");
                } else {
                    LogDebug.d(TAG, "geometry have face");
                    for (FaceGeometry faceGeometry : multi_face_geometry) {

                        LogDebug.d(TAG, "20200925 get poseTransformMatrix " + -faceGeometry.getPoseTransformMatrix().getPackedData(14));
                        activeFaceMeshDetector.setFaceResult(packet.getTimestamp(),
                                faceGeometry.getPoseTransformMatrix().getPackedDataList(),
                                faceGeometry.getMesh().getVertexBufferList(), withAttention);
                    }
                }
            }
        }
    }

    /**
     * A label starting with "Right" maps to 2 and any other label to 1, e.g. "Left" gives 1.
     * handsDetector needs no null check, because this callback is registered only by openHands,
     * which refuses to run without it.
     */
    private void handleHandedness(Packet packet) {
        List<ClassificationList> multi_handedness = PacketGetter.getProtoVector(
                packet, ClassificationList.parser());
        for (ClassificationList classificationList : multi_handedness) {
            List<Classification> classifications = classificationList.getClassificationList();
            for (Classification classification : classifications) {
                final String label = classification.getLabel();
                final float score = classification.getScore();
                final int handedness = label.startsWith("Right") ? 2 : 1;
                LogDebug.d(TAG, "handedness label " + label + " score " + score + " handedness " + handedness);
                handsDetector.setHandedness(packet.getTimestamp(), handedness);
            }
        }
    }

    /**
     * An empty list sets nothing, so that frame's packet never gets its landmark bit and never
     * becomes complete.
     */
    private void handleHandLandmarks(Packet packet) {
        List<NormalizedLandmarkList> multi_hand_landmarks = PacketGetter.getProtoVector(
                packet, NormalizedLandmarkList.parser());
        if (multi_hand_landmarks.isEmpty()) {
            LogDebug.d(TAG, "[MediaPipe landmarks TS: " + packet.getTimestamp() + "] No hand landmarks.");
        } else {
            for (NormalizedLandmarkList hand_landmarks : multi_hand_landmarks) {
                LogDebug.d(TAG, "[MediaPipe landmarks TS:" + packet.getTimestamp()
                        + "] #Landmarks for hand: " + hand_landmarks.getLandmarkCount());
                handsDetector.setLandmarks(packet.getTimestamp(), hand_landmarks);
            }
        }
    }

    /**
     * Blocks until earlier users of the frame have released it, then marks it in use before the
     * graph receives it. On interruption it restores the thread's interrupt flag and rethrows
     * unchecked, so the frame is not sent.
     */
    private void waitFrameReleased(AppTextureFrame frame) {
        try {
            frame.waitUntilReleased();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(ex);
        }
        frame.setInUse();
    }

    /**
     * Readiness follows HandsDetector.isReady, or is always true when no hands detector was built.
     */
    private final MPUtils.TextureFrameInterface handsTextureFrame = new MPUtils.TextureFrameInterface() {
        @Override
        public boolean isReadyForFrame() {
            if (handsDetector != null) {
                return handsDetector.isReady();
            }
            return true;
        }

        @Override
        public void onTextureFrame(AppTextureFrame frame) {
            if (frame == null || handsDetector == null || handsProcessor == null) {
                return;
            }
            // The packet must exist before the graph can emit results, or the callbacks would find
            // no packet for this timestamp.
            handsDetector.onProcessingTextureFrame(frame.getTimestamp(), frame.getWidth(), frame.getHeight());
            waitFrameReleased(frame);
            handsProcessor.onNewFrame(frame);
        }
    };

    /**
     * Never throttles; face frames are limited only by the graph's own send-success feedback.
     */
    private final MPUtils.TextureFrameInterface faceMeshTextureFrame = new MPUtils.TextureFrameInterface() {
        @Override
        public void onTextureFrame(AppTextureFrame frame) {
            if (frame == null || faceMeshDetector == null || faceMeshProcessor == null) {
                return;
            }
            faceMeshDetector.onProcessingTextureFrame(frame.getTimestamp(), frame.getWidth(), frame.getHeight());
            waitFrameReleased(frame);
            faceMeshProcessor.onNewFrame(frame);
        }

        @Override
        public boolean isReadyForFrame() {
            return true;
        }
    };

    /**
     * The active detector is cleared first under the lock so in-flight graph callbacks stop
     * writing before the packets are reset. The processor is only dereferenced, not closed,
     * because it is the shared faceEffectProcessor.
     */
    public void closeFaceMesh() {
        synchronized (lock) {
            activeFaceMeshDetector = null;
        }
        faceMeshProcessor = null;
        if (faceMeshDetector != null) {
            faceMeshDetector.reset();
        }
    }

    /**
     * Unlike the face graph, the hands graph is closed here, and openHands builds a new one each
     * time.
     */
    public void closeHands() {
        if (handsProcessor != null) {
            handsProcessor.close();
            handsProcessor = null;
        }
        if (handsDetector != null) {
            handsDetector.reset();
        }
    }

    /**
     * Returns null when the instance was built without bit 1 of types.
     */
    public MPUtils.LandmarksInterface getFaceMeshLandmarks() {
        return faceMeshDetector;
    }

    public MPUtils.TextureFrameInterface getFaceMeshTextureFrame() {
        return faceMeshTextureFrame;
    }

    public MPUtils.LandmarksInterface getHandsLandmarks() {
        return handsDetector;
    }

    public MPUtils.TextureFrameInterface getHandsTextureFrame() {
        return handsTextureFrame;
    }

    /**
     * Returns 1 if already open, -1 on a missing detector, context or native context, and 0 on
     * success. The withAttention argument takes effect only when faceEffectProcessor is created;
     * on a reopen the earlier value stays.
     */
    public int openFaceMesh(Context context, long nativeContext, boolean withAttention) {
        if (faceMeshProcessor != null) {
            LogDebug.w(TAG, "openMPFaceMesh() warning! (mFaceMeshProcessor != null)");
            return 1;
        }
        if (faceMeshDetector == null || context == null || nativeContext == 0) {
            LogDebug.e(TAG, "openMPFaceMesh() error! mFaceMeshDetector = " + faceMeshDetector + ", context = " + context + ", nativeContext = " + nativeContext);
            return -1;
        }
        if (faceEffectProcessor == null) {
            this.withAttention = withAttention;
            faceEffectProcessor = new MPFrameProcessor(context, nativeContext, "face_effect_gpu.binarypb", "input_video", "output_video");
            PacketCreator packetCreator = faceEffectProcessor.getPacketCreator();
            Map<String, Packet> inputSidePackets = new HashMap<>();
            inputSidePackets.put("use_face_detection_input_source", packetCreator.createBool(false));
            inputSidePackets.put("with_attention", packetCreator.createBool(this.withAttention));
            faceEffectProcessor.setInputSidePackets(inputSidePackets);
            faceEffectProcessor.addPacketCallback("is_send_success", (packet) -> {
                handleSendSuccess(packet);
            });
            faceEffectProcessor.addPacketCallback("multi_face_geometry", (packet) -> {
                handleFaceGeometry(packet);
            });
        }
        // The detector is made active last, after the processor is in place.
        faceMeshProcessor = faceEffectProcessor;
        synchronized (lock) {
            activeFaceMeshDetector = faceMeshDetector;
        }
        return 0;
    }

    /**
     * Same return codes as openFaceMesh; the num_hands side packet limits the graph to one hand.
     */
    public int openHands(Context context, long nativeContext) {
        if (handsProcessor != null) {
            LogDebug.w(TAG, "openMPHands() warning! (mHandsProcessor != null)");
            return 1;
        }
        if (handsDetector == null || context == null || nativeContext == 0) {
            LogDebug.e(TAG, "openMPHands() error! mHandsDetector = " + handsDetector + ", context = " + context + ", nativeContext = " + nativeContext);
            return -1;
        }
        handsProcessor = new MPFrameProcessor(context, nativeContext, "hand_tracking_mobile_gpu.binarypb", "input_video", "output_video");
        PacketCreator packetCreator = handsProcessor.getPacketCreator();
        Map<String, Packet> inputSidePackets = new HashMap<>();
        inputSidePackets.put("num_hands", packetCreator.createInt32(1));
        handsProcessor.setInputSidePackets(inputSidePackets);
        handsProcessor.addPacketCallback("handedness", (packet) -> {
            handleHandedness(packet);
        });
        handsProcessor.addPacketCallback("hand_landmarks", (packet) -> {
            handleHandLandmarks(packet);
        });
        return 0;
    }

    /**
     * Closing the graph here is what lets the next openFaceMesh build a fresh one with a new
     * withAttention value.
     */
    public void closeFaceEffect() {
        if (faceEffectProcessor != null) {
            faceEffectProcessor.close();
            faceEffectProcessor = null;
        }
    }

    /**
     * Keeps the last four frames of 468 face mesh points. A packet's flags are 0 while results are
     * pending, 2 when no face was found, and 3 once landmarks are stored; readers accept only 3.
     */
    static class FaceMeshDetector implements MPUtils.LandmarksInterface, MPUtils.ProcessorListener {
        private final static String TAG = "MediaPipe.MPDetectors.FaceMeshDetector";

        private final Object lock = new Object();
        /**
         * Counts registered frames up to 2; getLandmarks returns nothing until two frames have
         * been registered since creation or reset.
         */
        private int readyTimes = 0;
        private final FramePacketList packets = new FramePacketList(4, 468);

        // override ProcessorListener

        @Override
        public void onProcessingTextureFrame(long timestamp, int width, int height) {
            synchronized (lock) {
                LogDebug.i(TAG, "onProcessingTextureFrame(" + timestamp + ")");
                if (readyTimes <= 1){
                    ++readyTimes;
                }
                // Rejected when the timestamp is not newer than the last packet's, in which case
                // the graph's results for it find no packet.
                if (!packets.addPacket(timestamp, width, height)) {
                    LogDebug.e(TAG, "onProcessingTextureFrame(" + timestamp + ") error!");
                }
            }
        }

        /**
         * A dropped frame will get no results, so its packet is removed rather than left waiting
         * in the list.
         */
        public void handleFlowControl(long timestamp, boolean is_send_success) {
            synchronized (lock) {
                LogDebug.i(TAG, "onFaceFlowControl(" + timestamp + ", " + is_send_success + ")");
                if(!is_send_success){
                    packets.removePacket(timestamp);
                }
            }
        }

        /**
         * Only the no-face case changes flags; when a face is shown, setFaceResult sets the flags
         * afterwards.
         */
        public void setFaceShown(long timestamp, boolean isShown) {
            synchronized (lock) {
                LogDebug.i(TAG, "onFaceShow(" + timestamp + ", " + isShown + ")");
                FramePacket packet = packets.findByTimestamp(timestamp);
                if (packet == null) {
                    LogDebug.e(TAG, "onFaceShow(" + timestamp + ") error!");
                    return;
                }
                if (!isShown) {
                    // face shown, no landmarks
                    packet.flags = 2;
                }
            }
        }

        /**
         * Needs at least 16 matrix values and 468 * 5 = 2340 vertex values, or List.get throws.
         * For example, vertex 2 reads entries 10, 11 and 12 and writes them to slots 6, 7 and 8.
         */
        public void setFaceResult(long timestamp, List<Float> matrix, List<Float> landmarks, boolean mirrored) {
            synchronized (lock) {
                LogDebug.i(TAG, "onFaceMatrixAndLandmarks(" + timestamp + ")");
                FramePacket packet = packets.findByTimestamp(timestamp);
                if (packet == null) {
                    LogDebug.e(TAG, "onFaceMatrixAndLandmarks(" + timestamp + ") error!");
                    return;
                }
                for (int i = 0; i < packet.poseMatrix.length; i++) {
                    packet.poseMatrix[i] = matrix.get(i);
                }
                // vertex buffer holds 5 floats per vertex, keep only x, y, z
                for (int i = 0; i < 468; i++) {
                    packet.landmarks[i * 3    ] = landmarks.get(i * 5    );
                    packet.landmarks[i * 3 + 1] = landmarks.get(i * 5 + 1);
                    packet.landmarks[i * 3 + 2] = landmarks.get(i * 5 + 2);
                }
                // landmarks available
                packet.flags = 3;
                packet.mirrored = mirrored;
            }
        }

        /**
         * Clears the history and the ready count; closeFaceMesh calls it after detaching the
         * detector.
         */
        public void reset() {
            synchronized (lock) {
                readyTimes = 0;
                packets.clear();
            }
        }

        // override LandmarksInterface

        @Override
        public int getLandmarks(long timestamp, float[] landmarks, float[] poseTransformMatrix, MPUtils.MPWapper mpWapper, int flags) {
            // With bit 0 of flags and a non-negative timestamp, only that exact frame is accepted;
            // otherwise the newest complete packet at or before the timestamp is used, or the
            // newest overall when the timestamp is negative. Returns 1 after copying and 0 when
            // nothing fits; landmarks needs room for 1404 floats and the matrix for 16.
            synchronized (lock) {
                if (readyTimes <= 1){
                    LogDebug.i(TAG, "getLandmarks(" + timestamp +"), (mReadyTimes <= MAX_READY_TIMES)");
                    return 0;
                }

                FramePacket packet;
                if (timestamp >= 0 && (flags & 1) != 0) {
                    packet = packets.findByTimestamp(timestamp);
                    if (packet == null || packet.flags != 3) {
                        LogDebug.i(TAG, "getLandmarks(" + timestamp +"), (packet == null || packet.mFlags != FACE_MESH_FLAG_LANDMARKS)");
                        return 0;
                    }
                } else {
                    packet = packets.findLatestWithFlags(timestamp, 3);
                    if (packet == null) {
                        LogDebug.i(TAG, "getLandmarks(" + timestamp +"), (packet == null)");
                        return 0;
                    }
                }

                if (landmarks != null) {
                    // The mirrored state is handed over only together with the landmark copy.
                    mpWapper.setMirrored(packet.mirrored);
                    System.arraycopy(packet.landmarks, 0, landmarks, 0, 468 * 3);
                }
                if (poseTransformMatrix != null) {
                    System.arraycopy(packet.poseMatrix, 0, poseTransformMatrix, 0, packet.poseMatrix.length);
                }
                return 1;
            }
        }

        @Override
        public int getLandmarksSize() {
            return 468;
        }
    }

    /**
     * Keeps the last four frames of 21 hand landmarks. Bit 0 of a packet's flags means handedness
     * has arrived and bit 1 means landmarks have; 3 marks a complete frame.
     */
    static class HandsDetector implements MPUtils.LandmarksInterface, MPUtils.ProcessorListener {
        private final static String TAG = "MediaPipe.MPDetectors.HandsDetector";

        private final Object lock = new Object();
        private int readyTimes = 0;
        private final FramePacketList packets = new FramePacketList(4, 21);
        /**
         * While the list is non-empty this always names its last packet, because only accepted
         * additions update it and hand packets leave only by eviction from the front or by clear.
         */
        private long latestTimestamp;

        /**
         * Scratch buffer for classifier input, reused on every gesture call under the lock.
         */
        private final float[] normalizedLandmarks = new float[21 * 3];
        private final MPHandsClassifier classifier;

        HandsDetector() {
            classifier = new MPHandsClassifier();
            classifier.initTemplates();
        }

        // override ProcessorListener

        @Override
        public void onProcessingTextureFrame(long timestamp, int width, int height) {
            synchronized (lock) {
                LogDebug.i(TAG, "onProcessingTextureFrame(" + timestamp + ")");
                if (readyTimes <= 1){
                    ++readyTimes;
                }
                if (!packets.addPacket(timestamp, width, height)) {
                    LogDebug.e(TAG, "onProcessingTextureFrame(" + timestamp + ") error!");
                }
                else {
                    // Records the frame isReady checks. It is updated only when addPacket accepts
                    // the timestamp.
                    latestTimestamp = timestamp;
                }
            }
        }

        public boolean isReady(){
            synchronized (lock) {
                if (packets.size() > 0) {
                    LogDebug.i(TAG, "getFramePacket(" + latestTimestamp + ").mFlags: " + packets.findByTimestamp(latestTimestamp).flags);
                    // Ready once both results for the newest queued frame have arrived. Until then
                    // the source sends only every 7th frame; a frame with no hand gets no results,
                    // so hand input stays at that rate until a hand is found. An empty list is
                    // ready at once.
                    return packets.findByTimestamp(latestTimestamp).flags == 3;
                } else {
                    return true;
                }
            }
        }

        /**
         * The two bits are ORed, so handedness and landmarks can arrive in either order.
         */
        public void setHandedness(long timestamp, int handedness) {
            synchronized (lock) {
                LogDebug.i(TAG, "onHandHandedness(" + timestamp + ", " + handedness + ")");
                FramePacket packet = packets.findByTimestamp(timestamp);
                if (packet == null) {
                    LogDebug.e(TAG, "onHandHandedness(" + timestamp + ") error!");
                    return;
                }
                // bit 0: handedness received
                packet.flags |= 1;
                packet.handedness = handedness;
                if ((packet.flags & 3) == 3) {
                    LogDebug.i(TAG, "HANDS_FLAG_DONE");
                }
            }
        }

        /**
         * Writes landmarks three floats each from the start of the array, so the list must hold at
         * most 21 points.
         */
        public void setLandmarks(long timestamp, NormalizedLandmarkList normalizedLandmarkList) {
            synchronized (lock) {
                LogDebug.i(TAG, "onHandLandmarks(" + timestamp + ")");
                FramePacket packet = packets.findByTimestamp(timestamp);
                if (packet == null) {
                    LogDebug.e(TAG, "onHandLandmarks(" + timestamp + ") error!");
                    return;
                }
                // bit 1: landmarks received
                packet.flags |= 2;
                int index = 0;
                for (NormalizedLandmark normalizedLandmark : normalizedLandmarkList.getLandmarkList()) {
                    packet.landmarks[index] = normalizedLandmark.getX();
                    packet.landmarks[index + 1] = normalizedLandmark.getY();
                    packet.landmarks[index + 2] = normalizedLandmark.getZ();
                    index += 3;
                }
                if ((packet.flags & 3) == 3) {
                    LogDebug.i(TAG, "HANDS_FLAG_DONE");
                }
            }
        }

        public void reset() {
            synchronized (lock) {
                readyTimes = 0;
                packets.clear();
            }
        }

        // override LandmarksInterface

        @Override
        public int getLandmarks(long timestamp, float[] landmarks, float[] poseTransformMatrix, MPUtils.MPWapper mpWapper, int flags) {
            // Bit 1 of flags requests gesture classification; without it the caller must supply
            // room for 63 floats.
            boolean gesture = (flags & 2) != 0;
            if (!gesture && (landmarks == null || landmarks.length < 21 * 3)) {
                LogDebug.e(TAG, "getLandmarks() error! (!gesture && (landmarks == null || landmarks.length < 21 * 3))");
                return 0;
            }
            synchronized (lock) {
                if (readyTimes <= 1){
                    LogDebug.i(TAG, "getLandmarks(" + timestamp +"), (mReadyTimes <= MAX_READY_TIMES)");
                    return 0;
                }
                FramePacket packet;
                // Frame selection matches FaceMeshDetector.getLandmarks, except that a complete
                // packet here means both flag bits are set.
                if (timestamp >= 0 && (flags & 1) != 0) {
                    packet = packets.findByTimestamp(timestamp);
                    if (packet == null || packet.flags != 3) {
                        LogDebug.i(TAG, "getLandmarks(" + timestamp +"), (packet == null || packet.mFlags != HANDS_FLAG_DONE)");
                        return 0;
                    }
                } else {
                    packet = packets.findLatestWithFlags(timestamp, 3);
                    if (packet == null) {
                        LogDebug.i(TAG, "getLandmarks(" + timestamp +"), (packet == null)");
                        return 0;
                    }
                }
                if (landmarks != null) {
                    System.arraycopy(packet.landmarks, 0, landmarks, 0, 21 * 3);
                }
                if (poseTransformMatrix != null) {
                    // Hands carry no pose, so callers get an identity matrix.
                    Matrix.setIdentityM(poseTransformMatrix, 0);
                }
                // The base result is the stored handedness, 1 or 2; with gesture the classifier's
                // result is ORed into it.
                int ret = packet.handedness;
                if (ret != 0 && gesture) {
                    for (int i = 0; i < 21; i++) {
                        int k = i * 3;
                        // Maps normalized image coordinates to a -1..1 range with y flipped and z
                        // doubled, e.g. x = 0.25 becomes -0.5 and y = 0.25 becomes 0.5.
                        normalizedLandmarks[k    ] =  2.0f * packet.landmarks[k    ] - 1.0f;
                        normalizedLandmarks[k + 1] = -2.0f * packet.landmarks[k + 1] + 1.0f;
                        normalizedLandmarks[k + 2] =  2.0f * packet.landmarks[k + 2];
                    }
                    MPLandmarksNormalization.normalize(packet.handedness, normalizedLandmarks, packet.width, packet.height);
                    ret |= classifier.classify(normalizedLandmarks);
                }
                LogDebug.i(TAG, "getLandmarks(" + timestamp +")" + ", ret = " + ret);
                // In the latest-packet path the returned frame can be older than the one asked
                // for.
                if (timestamp != packet.timestamp) {
                    LogDebug.i(TAG, "getLandmarks(" + timestamp +").timestamp = " + packet.timestamp);
                }
                return ret;
            }
        }

        @Override
        public int getLandmarksSize() {
            return 21;
        }
    }

    /**
     * Bounded history whose timestamps strictly increase from front to back; once full, the oldest
     * packet is recycled for the new frame.
     */
    static class FramePacketList {
        ArrayList<FramePacket> packets = new ArrayList<>();
        int maxPackets;
        int landmarkCount;

        FramePacketList(int maxPackets, int landmarkCount) {
            this.maxPackets = maxPackets;
            this.landmarkCount = landmarkCount;
        }

        FramePacket findByTimestamp(long timestamp) {
            for (FramePacket packet : packets) {
                if (packet.timestamp == timestamp) {
                    return packet;
                }
            }
            return null;
        }

        /**
         * Scans newest first and requires flags to match exactly. For example, with packets at 10,
         * 20 and 30 flagged 3, 3 and 0, a timestamp of 25 returns the packet at 20.
         */
        FramePacket findLatestWithFlags(long timestamp, int flags) {
            for (int position = packets.size(); position > 0; --position) {
                FramePacket packet = packets.get(position - 1);
                if ((timestamp < 0 || packet.timestamp <= timestamp) && packet.flags == flags) {
                    return packet;
                }
            }
            return null;
        }

        int size() {
            return packets.size();
        }

        /**
         * The first packet must have a non-negative timestamp, and each later one must be strictly
         * newer, e.g. 30 after 30 is rejected. When full, the front packet is reset and moved to
         * the back, keeping its arrays.
         */
        boolean addPacket(long timestamp, int width, int height) {
            FramePacket packet;
            int size = packets.size();
            if (size > 0) {
                packet = packets.get(size - 1);
                if (timestamp <= packet.timestamp) {
                    return false;
                }
            } else if (timestamp < 0) {
                return false;
            }
            if (size >= maxPackets) {
                packet = packets.remove(0);
                packet.reset(timestamp, width, height);
            } else {
                packet = new FramePacket(timestamp, width, height, landmarkCount);
            }
            packets.add(packet);
            return true;
        }

        /**
         * Returns as soon as it removes a match, so the loop never advances past the change to the
         * list.
         */
        boolean removePacket(long timestamp) {
            for (FramePacket packet:packets) {
                if (packet.timestamp == timestamp) {
                    packets.remove(packet);
                    return true;
                }
            }
            return false;
        }

        /**
         * Removed packets also drop their landmark arrays; later additions allocate new ones.
         */
        void clear() {
            while (packets.size() > 0) {
                FramePacket packet = packets.remove(0);
                packet.landmarks = null;
            }
        }
    }

    /**
     * Holds one frame's results; a recycled packet keeps its old landmarks, matrix and mirrored
     * value, but flags reset to 0 so readers skip it until it is filled again.
     */
    static class FramePacket {
        long timestamp;
        int width;
        int height;
        int flags;
        boolean mirrored = true;
        int handedness;
        float[] landmarks;
        float[] poseMatrix = new float[16];

        FramePacket(long timestamp, int width, int height, int landmarkCount) {
            this.timestamp = timestamp;
            this.width = width;
            this.height = height;
            this.flags = 0;
            this.handedness = 0;
            this.landmarks = new float[landmarkCount * 3];
        }

        void reset(long timestamp, int width, int height) {
            this.timestamp = timestamp;
            this.width = width;
            this.height = height;
            this.flags = 0;
            this.handedness = 0;
        }
    }
}
