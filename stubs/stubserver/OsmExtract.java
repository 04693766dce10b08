package stubserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The stub server's data (stands in for the OpenStreetMap database and the search and routing
 * services' data): a hand-made OSM extract, with the box query of the map API, a name search
 * over its named nodes, and shortest paths over its streets' node graph.
 */
public class OsmExtract {
    public static class Node {
        public final long id;
        public final double lat;
        public final double lon;
        public final Map<String, String> tags = new LinkedHashMap<String, String>();

        Node(long id, double lat, double lon) {
            this.id = id;
            this.lat = lat;
            this.lon = lon;
        }
    }

    public static class Way {
        public final long id;
        public final List<Node> nodes = new ArrayList<Node>();
        public final Map<String, String> tags = new LinkedHashMap<String, String>();

        Way(long id) {
            this.id = id;
        }
    }

    /** One step along the street graph: the node reached and the street that leads to it. */
    public static class Hop {
        public final Node node;
        public final String street;

        Hop(Node node, String street) {
            this.node = node;
            this.street = street;
        }
    }

    public final Map<Long, Node> nodes = new LinkedHashMap<Long, Node>();
    public final List<Way> ways = new ArrayList<Way>();
    private final Map<Node, List<Hop>> graph = new HashMap<Node, List<Hop>>();

    public OsmExtract(File osm) throws Exception {
        org.w3c.dom.Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(osm);
        NodeList list = doc.getElementsByTagName("node");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            Node n = new Node(Long.parseLong(e.getAttribute("id")), Double.parseDouble(e.getAttribute("lat")),
                    Double.parseDouble(e.getAttribute("lon")));
            readTags(e, n.tags);
            nodes.put(n.id, n);
        }
        list = doc.getElementsByTagName("way");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            Way w = new Way(Long.parseLong(e.getAttribute("id")));
            NodeList nds = e.getElementsByTagName("nd");
            for (int j = 0; j < nds.getLength(); j++) {
                w.nodes.add(nodes.get(Long.parseLong(((Element) nds.item(j)).getAttribute("ref"))));
            }
            readTags(e, w.tags);
            ways.add(w);
            if (w.tags.containsKey("highway")) {
                for (int j = 0; j + 1 < w.nodes.size(); j++) {
                    link(w.nodes.get(j), w.nodes.get(j + 1), w.tags.get("name"));
                    link(w.nodes.get(j + 1), w.nodes.get(j), w.tags.get("name"));
                }
            }
        }
    }

    private static void readTags(Element e, Map<String, String> tags) {
        NodeList list = e.getElementsByTagName("tag");
        for (int i = 0; i < list.getLength(); i++) {
            Element t = (Element) list.item(i);
            tags.put(t.getAttribute("k"), t.getAttribute("v"));
        }
    }

    private void link(Node from, Node to, String street) {
        if (!graph.containsKey(from)) {
            graph.put(from, new ArrayList<Hop>());
        }
        graph.get(from).add(new Hop(to, street == null ? "" : street));
    }

    private static boolean inside(Node n, double left, double bottom, double right, double top) {
        return n.lat >= bottom && n.lat <= top && n.lon >= left && n.lon <= right;
    }

    /** As the map API: the ways with a node in the box, and the nodes in the box or on those ways. */
    public void box(double left, double bottom, double right, double top, List<Node> outNodes, List<Way> outWays) {
        LinkedHashMap<Long, Node> chosen = new LinkedHashMap<Long, Node>();
        for (Node n : nodes.values()) {
            if (inside(n, left, bottom, right, top)) {
                chosen.put(n.id, n);
            }
        }
        for (Way w : ways) {
            for (Node n : w.nodes) {
                if (inside(n, left, bottom, right, top)) {
                    outWays.add(w);
                    for (Node m : w.nodes) {
                        chosen.put(m.id, m);
                    }
                    break;
                }
            }
        }
        outNodes.addAll(chosen.values());
    }

    /** The named nodes whose name holds the word, nearest to the point first. */
    public List<Node> search(String word, final double lat, final double lon) {
        List<Node> found = new ArrayList<Node>();
        for (Node n : nodes.values()) {
            String name = n.tags.get("name");
            if (name != null && name.toLowerCase().contains(word.toLowerCase())) {
                found.add(n);
            }
        }
        Collections.sort(found, new Comparator<Node>() {
            @Override
            public int compare(Node a, Node b) {
                return Double.compare(metres(lat, lon, a.lat, a.lon), metres(lat, lon, b.lat, b.lon));
            }
        });
        return found;
    }

    /** The street node nearest to a point. */
    public Node nearestStreetNode(double lat, double lon) {
        Node best = null;
        for (Node n : graph.keySet()) {
            if (best == null || metres(lat, lon, n.lat, n.lon) < metres(lat, lon, best.lat, best.lon)) {
                best = n;
            }
        }
        return best;
    }

    /** The shortest way along the streets (Dijkstra), as hops after the start; null where none is. */
    public List<Hop> shortestPath(Node from, Node to) {
        final Map<Node, Double> dist = new HashMap<Node, Double>();
        Map<Node, Hop> via = new HashMap<Node, Hop>();
        Map<Node, Node> prev = new HashMap<Node, Node>();
        PriorityQueue<Node> queue = new PriorityQueue<Node>(11, new Comparator<Node>() {
            @Override
            public int compare(Node a, Node b) {
                return Double.compare(dist.get(a), dist.get(b));
            }
        });
        dist.put(from, 0d);
        queue.add(from);
        while (!queue.isEmpty()) {
            Node n = queue.poll();
            if (n == to) {
                break;
            }
            List<Hop> hops = graph.get(n);
            if (hops == null) {
                continue;
            }
            for (Hop h : hops) {
                double d = dist.get(n) + metres(n.lat, n.lon, h.node.lat, h.node.lon);
                if (!dist.containsKey(h.node) || d < dist.get(h.node)) {
                    queue.remove(h.node);
                    dist.put(h.node, d);
                    via.put(h.node, h);
                    prev.put(h.node, n);
                    queue.add(h.node);
                }
            }
        }
        if (from != to && !via.containsKey(to)) {
            return null;
        }
        List<Hop> path = new ArrayList<Hop>();
        for (Node n = to; n != from; n = prev.get(n)) {
            path.add(0, via.get(n));
        }
        return path;
    }

    public static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
