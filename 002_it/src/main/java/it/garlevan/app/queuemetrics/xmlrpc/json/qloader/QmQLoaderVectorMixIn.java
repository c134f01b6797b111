/*
 * Jackson mix-in that lets one base vector type be read and written as any of eight request or
 * result classes. The commandId property in the JSON names the class: {"commandId":"checkHWM",
 * ...} becomes a QmQLoaderCheckHighWaterMark, and writing that object puts commandId back as
 * checkHWM. It takes effect only once it is registered on an ObjectMapper as the mix-in for a
 * target type.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.qloader;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderCheckExistingRowVector;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderCheckFeedbackVector;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderCheckHearbeatVector;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderCheckHighWaterMark;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderFeedbackActionResult;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderInsertAllRowsVector;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderInsertRowVector;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderRetractAllRowsVector;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "commandId"
)
@JsonSubTypes({
        // These names are the wire values of commandId, so renaming one changes what clients must
        // send; an unlisted value fails deserialization.
        @JsonSubTypes.Type(value = QmQLoaderInsertRowVector.class, name = "insertRow"),
        @JsonSubTypes.Type(value = QmQLoaderCheckHighWaterMark.class, name = "checkHWM"),
        @JsonSubTypes.Type(value = QmQLoaderCheckHearbeatVector.class, name = "checkHb"),
        @JsonSubTypes.Type(value = QmQLoaderCheckExistingRowVector.class, name = "checkRow"),
        @JsonSubTypes.Type(value = QmQLoaderCheckFeedbackVector.class, name = "checkFb"),
        @JsonSubTypes.Type(value = QmQLoaderFeedbackActionResult.class, name = "checkFbResCon"),
        @JsonSubTypes.Type(value = QmQLoaderInsertAllRowsVector.class, name = "insertAll"),
        @JsonSubTypes.Type(value = QmQLoaderRetractAllRowsVector.class, name = "retractAll"),})
public abstract class QmQLoaderVectorMixIn {
}
