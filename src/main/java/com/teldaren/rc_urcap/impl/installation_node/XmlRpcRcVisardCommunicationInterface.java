package com.teldaren.rc_urcap.impl.installation_node;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * XML-RPC client of the plug-in's daemon, at http://host:port/RPC2 like the generated script.
 */
public class XmlRpcRcVisardCommunicationInterface {
    /**
     * Short, because the installation node polls the daemon every 100 ms while it starts.
     */
    private static final int TIMEOUT_MS = 1000;

    private final XmlRpcClient client = new XmlRpcClient();

    public XmlRpcRcVisardCommunicationInterface(String host, int port) {
        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
        try {
            config.setServerURL(new URL("http://" + host + ":" + port + "/RPC2"));
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
        config.setConnectionTimeout(TIMEOUT_MS);
        config.setReplyTimeout(TIMEOUT_MS);
        client.setConfig(config);
    }

    /**
     * @return true when the daemon answers system.listMethods; false on any error
     */
    public boolean isReachable() {
        try {
            client.execute("system.listMethods", new Object[0]);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
