/*
 * Bridges a CameraX file capture back into Compose: the screen's own MutableState holders are
 * passed in, and each capture outcome writes them so the UI recomposes.
 */
package id.sch.sman1pundong.presensi

import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.compose.runtime.MutableState
import id.sch.sman1pundong.presensi.data.compressPhotoToJpeg
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// PresensiCaptureCallback compresses the captured JPEG in a coroutine, stores
// the result in capturedJpeg, deletes the temporary file and closes the camera.

class PresensiCaptureCallback(
    private val scope: CoroutineScope,
    private val outFile: File,
    private val capturedJpeg: MutableState<ByteArray?>,
    private val cameraOpen: MutableState<Boolean>,
    private val cameraReady: MutableState<Boolean>,
    private val capturingPhoto: MutableState<Boolean>,
    private val feedbackMsg: MutableState<Pair<Boolean, String>?>,
) : ImageCapture.OnImageSavedCallback {
    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
        scope.launch {
            capturedJpeg.value = compressPhotoToJpeg(outFile)
            // The file is deleted only after compression has read it; deleting it earlier would
            // leave compressPhotoToJpeg nothing to read.
            outFile.delete()
            cameraOpen.value = false
            cameraReady.value = false
            capturingPhoto.value = false
        }
    }

    override fun onError(exception: ImageCaptureException) {
        // This only clears the capturing flag, so the camera stays open and the user can retry;
        // false in the pair marks the message as an error.
        capturingPhoto.value = false
        feedbackMsg.value = false to "Gagal mengambil foto: ${exception.message}"
    }
}
