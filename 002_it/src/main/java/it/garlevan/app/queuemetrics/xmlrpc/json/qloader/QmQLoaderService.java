/*
 * Service entry for loader requests: it checks that the caller holds the loader key, then runs one
 * request vector through the processor picked for its type and returns that processor's answer.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.qloader;

import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.processors.QmQLoaderProcessorBase;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderVectorBase;
import it.garlevan.app.queuemetrics.xmlrpc.services.AnyService;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.servlets.auth.HttpCredentials;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QmQLoaderService extends AnyService {

    private final Logger logger = LoggerFactory.getLogger(QmQLoaderService.class);

    public QmQLoaderService() {

    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Map fromJson() throws UserException, TechException, OptiLockException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * userAuthenticate supplies the login used in the message, and the user held by the parent
     * service must also carry the key WQLOADER, or a TechException is thrown.
     */
    public void authenticate() throws TechException {
        HttpCredentials lc = userAuthenticate();
        if (!super.getLUser().hasKey("WQLOADER")) {
            throw new TechException("Missing key WQLOADER for " + lc.login);
        }
    }

    public QmQLoaderVectorBase process(QmQLoaderVectorBase req) throws TechException, UserException {
        QmQLoaderProcessorBase pb = QmQLoaderProcessorFactory.getProcessor(req);
        if (pb == null) {
            throw new TechException("Invalid processor found for the request " + req.getName());
        }
        pb.init(this, req);
        QmQLoaderVectorBase ans = pb.process();
        // Reached only when init and process return normally; an exception from either leaves no
        // status set.
        ans.setResultStatus("OK");
        return ans;
    }


}
